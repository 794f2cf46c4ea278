package com.draderen.idleexpress.resources;

public final class R {
  private R() {}

  public static final class string {
    private string() {}

    public static final int Movga_demo_share = 0x7f0c0000;
    public static final int app_name = 0x7f0c002a;
    public static final int facebook_id = 0x7f0c0058;
    public static final int movga_demo_login = 0x7f0c0070;
    public static final int movga_demo_pay = 0x7f0c0071;
    public static final int movga_demo_sub = 0x7f0c0072;
    public static final int movga_demo_switch_user = 0x7f0c0073;
    public static final int movga_getlocal = 0x7f0c0074;
    public static final int movga_getsymbol = 0x7f0c0075;
    public static final int movga_update_user = 0x7f0c0076;
  }
}
