package com.telvetra.civiccentersecurity;

import android.util.Log;

import com.crashlytics.android.Crashlytics;

/**
 * A class used to log messages through Crashlytics
 */
public class Logger {

  private static final String INFO_TAG = "INFO:";
  private static final String WARNING_TAG = "WARNING:";
  private static final String ERROR_TAG = "ERROR:";

  /**
   * Logs an error using the error message and reports it to Crashlytics
   * @param message      The error to print
   */
  public static void Error(String message)
  {
    RecordEvent(Log.ERROR, message, null);
    Crashlytics.logException(new AppErrorException(message));
  }

  /**
   * Logs an error using the specified message and the exception's message,
   * and reports the exception to Crashlytics
   * @param message   Custom message
   * @param e         The exception
   */
  public static void Error(String message, Exception e)
  {
    RecordEvent(Log.ERROR, message, e);
    Crashlytics.logException(e);
  }

  /**
   * Logs a warning using the warning message
   * @param message   The warning message to record
   */
  public static void Warning(String message)
  {
    RecordEvent(Log.WARN, message, null);
  }

  /**
   * Logs a warning. Provides the option to pass an Exception in for more data
   * @param message   Custom message
   * @param e       The exception
   */
  public static void Warning(String message, Exception e)
  {
    RecordEvent(Log.WARN, message, e);
  }

  /**
   * Logs an info statement
   * @param message   The info log to record
   */
  public static void Info(String message)
  {
    RecordEvent(Log.INFO, message, null);
  }

  /**
   * Logs an info statement. Uses an exception to get more information
   * @param message   Custom message
   * @param e         The exception
   */
  public static void Info(String message, Exception e)
  {
    RecordEvent(Log.INFO, message, e);
  }

  private static void RecordEvent(int level, String message, Exception e)
  {
    String tag = level == Log.ERROR ? ERROR_TAG : level == Log.WARN ? WARNING_TAG : INFO_TAG;
    Crashlytics.log(level, tag, message);
    if(e != null){
      Crashlytics.log(level, tag, e.getMessage());
    }
  }


  private static class AppErrorException extends Exception
  {
    private final String mMessage;

    @Override
    public String getMessage()
    {
      return mMessage;
    }

    public AppErrorException(String message)
    {
      mMessage = message;
    }
  }
}
