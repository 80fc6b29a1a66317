/**
 * Two-letter language codes in a fixed order, eight entries in all.
 */
interface LanguageCodes {
  String[] codes = new String[] {"ru", "en", "de", "es", "fr", "it", "cz", "cn"};
}
