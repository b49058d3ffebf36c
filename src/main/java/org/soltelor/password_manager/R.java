package org.soltelor.password_manager;

public final class R {
  private R() {}

  public static final class color {
    private color() {}

    public static int black = 2131099682;

    public static int purple_200 = 2131100409;

    public static int purple_500 = 2131100410;

    public static int purple_700 = 2131100411;

    public static int teal_200 = 2131100424;

    public static int teal_700 = 2131100425;

    public static int white = 2131100430;
  }

  public static final class drawable {
    private drawable() {}

    public static int content_copy = 2131230850;

    public static int ic_arrow_back = 2131230858;

    public static int ic_launcher_background = 2131230869;

    public static int ic_launcher_foreground = 2131230870;

    public static int lock_24px = 2131230880;

    public static int lock_24px_colored = 2131230881;

    public static int pencil = 2131230954;

    public static int visibility = 2131230958;

    public static int visibility_24px = 2131230959;

    public static int visibility_off_24px = 2131230960;

    public static int visibilityoff = 2131230961;
  }

  public static final class id {
    private id() {}

    public static int finishSetupButton = 2131296455;

    public static int importCsvButton = 2131296493;

    public static int masterPasswordInput = 2131296518;
  }

  public static final class layout {
    private layout() {}

    public static int activity_setup = 2131492892;
  }

  public static final class mipmap {
    private mipmap() {}

    public static int ic_launcher = 2131623936;

    public static int ic_launcher_round = 2131623937;
  }

  public static final class string {
    private string() {}

    public static int app_name = 2131755036;

    public static int package_name = 2131755249;

    public static int title_activity_add_password_screen = 2131755273;

    public static int title_activity_disclaimer = 2131755274;

    public static int title_activity_edit_password_screen = 2131755275;

    public static int title_activity_import_screen = 2131755276;

    public static int title_activity_password_detail_screen = 2131755277;

    public static int title_activity_password_list_screen = 2131755278;

    public static int title_activity_settings_screen = 2131755279;

    public static int title_activity_setup_screen = 2131755280;

    public static int title_activity_unlock_screen = 2131755281;
  }

  public static final class style {
    private style() {}

    public static int Theme_PasswortManager = 2131821176;
  }

  public static final class xml {
    private xml() {}

    public static int autofill_service_config = 2131951616;

    public static int backup_rules = 2131951617;

    public static int data_extraction_rules = 2131951618;
  }
}
