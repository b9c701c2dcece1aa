package kr.renrenia.SummonHeroesT;

@SuppressWarnings("all")
public final class BuildConfig {
  public static final boolean DEBUG = true;
}
