package nxt.lvl.vpn;

public final class BuildConfig {
  public static final boolean DEBUG = true;
}
