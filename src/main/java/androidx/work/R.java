package androidx.work;

public final class R {
  private R() {}

  public static final class bool {
    public static int workmanager_test_configuration = 0x7f030000;

    private bool() {}
  }
}
