<ret tips="Each gift opens in your app market." title="Free Gifts" tj="http://stat.adserver.example/tj.php">
  <g id="1" type="app" pic="http://img.adserver.example/gift1.png" jump="com.android.vending|market://details?id=com.example.notes" name="Notes" version="3" package="com.example.notes"/>
  <g id="2" type="app" pic="http://img.adserver.example/gift2.png" jump="com.android.vending|market://details?id=com.example.weather" name="Weather" version="7" package="com.example.weather"/>
  <g id="3" type="app" pic="http://img.adserver.example/gift3.png" jump="com.android.vending|market://details?id=com.example.puzzle" name="Puzzle" version="1" package="com.example.puzzle"/>
</ret>
