<ret tj="http://tj.sample-host.example/tj.php" ch="google" n="com.android.vending" s="market://">
  <slist>
    <a id="11" ptype="1" name="Notes" desc="Write it down." jump="1" package="com.example.notes" pic="http://img.sample-host.example/gift1.png" url="http://www.sample-host.example/notes.apk" vs="3"/>
    <a id="12" ptype="1" name="Weather" desc="Rain or shine." jump="1" package="com.example.weather" pic="http://img.sample-host.example/gift2.png" url="http://www.sample-host.example/weather.apk" vs="7"/>
    <a id="13" ptype="2" name="Puzzle" desc="Daily puzzles." jump="1" package="com.example.puzzle" pic="http://img.sample-host.example/gift3.png" url="http://www.sample-host.example/puzzle.apk" vs="1"/>
  </slist>
  <llist lpic="http://img.sample-host.example/gift1.png" ltype="01" stips="y">
    <a id="11" ptype="1" name="Notes" desc="Write it down." jump="1" package="com.example.notes" pic="http://img.sample-host.example/gift1.png" url="http://www.sample-host.example/notes.apk" vs="3"/>
    <a id="12" ptype="1" name="Weather" desc="Rain or shine." jump="1" package="com.example.weather" pic="http://img.sample-host.example/gift2.png" url="http://www.sample-host.example/weather.apk" vs="7"/>
    <a id="13" ptype="2" name="Puzzle" desc="Daily puzzles." jump="1" package="com.example.puzzle" pic="http://img.sample-host.example/gift3.png" url="http://www.sample-host.example/puzzle.apk" vs="1"/>
  </llist>
  <cnf>
    <c k="sprite" v="on"/>
  </cnf>
</ret>
