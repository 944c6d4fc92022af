<ret>
  <c k="scan_sound" v="on"/>
  <update title="Scanner 1.1" desc="Faster scanning." type="normal" jump="com.android.vending|market://details?id=tool.scanner" tj="http://stat.adserver.example/tj.php"/>
  <rate on="y" percent="50" jump="com.android.vending|market://details?id=tool.scanner" tj="http://stat.adserver.example/tj.php"/>
</ret>
