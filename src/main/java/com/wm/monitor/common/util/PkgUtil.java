package com.wm.monitor.common.util;

import java.text.MessageFormat;
import java.util.Locale;
import java.util.MissingResourceException;
import java.util.ResourceBundle;

/**
 * Texts of the message catalog (monitor-messages.properties), read by message number and filled in with their
 * arguments, in the locale given or the default one.
 */
public class PkgUtil
{
  private static final String CATALOG = "monitor-messages";

  public static String msg(int number)
  {
    return msg(number, new String[0], Locale.getDefault());
  }

  public static String msg(int number, Locale locale)
  {
    return msg(number, new String[0], locale);
  }

  public static String msg(int number, String arg)
  {
    return msg(number, new String[] { arg }, Locale.getDefault());
  }

  public static String msg(int number, String arg, Locale locale)
  {
    return msg(number, new String[] { arg }, locale);
  }

  public static String msg(int number, String[] args)
  {
    return msg(number, args, Locale.getDefault());
  }

  public static String msg(int number, String[] args, Locale locale)
  {
    if (locale == null)
      locale = Locale.getDefault();
    String text = ResourceBundle.getBundle(CATALOG, locale).getString(String.valueOf(number));
    return new MessageFormat(text, locale).format(args);
  }

  /**
   * The catalog's label for the key, or the key itself when the catalog has none.
   */
  public static String lbl(String key)
  {
    try
    {
      return ResourceBundle.getBundle(CATALOG).getString(key);
    }
    catch (MissingResourceException | NullPointerException e)
    {
      return key;
    }
  }
}
