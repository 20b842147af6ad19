/*
 * Formats log lines from a fixed template and sends them to Android's log under one tag. Each
 * public level method builds its text through generateMessage. That method fills in the level, the
 * class and method of a chosen stack frame, and the message. The text is also returned so callers
 * can reuse it. The overloads that take an Exception pass it to Log as the throwable.
 */
package com.velnelia.language.e2l.logger;

import android.util.Log;

import org.apache.commons.lang3.StringUtils;

public class Logger {
	
	public static final String LOG_TAG = "E2L Logger";
	
	public static final String LOG_LEVEL_DEBUG = "DEBUG";
	public static final String LOG_LEVEL_INFO = "INFO";
	public static final String LOG_LEVEL_WARN = "WARN";
	public static final String LOG_LEVEL_ERROR = "ERROR";
	
	/**
	 * Placeholders with empty input stay as literal text. {custom} always stays, because the only
	 * caller of the three-argument generateMessage passes null, e.g. debug("hi") gives
	 * "DEBUG-SomeClass-someMethod-hi-{custom}".
	 */
	public static final String LOG_MESSAGE_TEMPLATE = "{loglevel}-{class}-{method}-{message}-{custom}";
	
	public static final String LOG_METHOD_START = "START";
	public static final String LOG_METHOD_END = "END";
	
	/**
	 * Index into Thread.getStackTrace used to pick the frame whose class and method are reported.
	 * It depends on how many frames lie between the logging call site and generateMessage, so
	 * adding or removing a wrapper method shifts which frame is reported.
	 */
	public static final int STACK_DEPTH = 5;
	
	public static String debug(String message) {
		String messageLog = generateMessage(LOG_LEVEL_DEBUG, message);
		Log.i(LOG_TAG, generateMessage(LOG_LEVEL_DEBUG, message));
			
		return messageLog;
	}
	
	public static String info(String message) {
		String messageLog = generateMessage(LOG_LEVEL_INFO, message);
		Log.i(LOG_TAG, generateMessage(LOG_LEVEL_INFO, message));
			
		return messageLog;
	}
	
	public static String error(String message) {
		String messageLog = generateMessage(LOG_LEVEL_ERROR, message);
		Log.i(LOG_TAG, generateMessage(LOG_LEVEL_ERROR, message));
			
		return messageLog;
	}
	
	public static String warn(String message) {
		String messageLog = generateMessage(LOG_LEVEL_WARN, message);
		Log.i(LOG_TAG, generateMessage(LOG_LEVEL_WARN, message));
			
		return messageLog;
	}
	
	public static String debug(String message, Exception e) {
		String messageLog = generateMessage(LOG_LEVEL_DEBUG, message);
		Log.i(LOG_TAG, generateMessage(LOG_LEVEL_DEBUG, message), e);
		
		return messageLog;
	}
	
	public static String info(String message, Exception e) {
		String messageLog = generateMessage(LOG_LEVEL_INFO, message);
		Log.i(LOG_TAG, generateMessage(LOG_LEVEL_INFO, message), e);
		
		return messageLog;
	}
	
	public static String error(String message, Exception e) {
		String messageLog = generateMessage(LOG_LEVEL_ERROR, message);
		Log.i(LOG_TAG, generateMessage(LOG_LEVEL_ERROR, message), e);
		
		return messageLog;
	}
	
	public static String warn(String message, Exception e) {
		String messageLog = generateMessage(LOG_LEVEL_WARN, message);
		Log.i(LOG_TAG, generateMessage(LOG_LEVEL_WARN, message), e);
		
		return messageLog;
	}
	
	private static String generateMessage(String logLevel, String message) {
		return generateMessage(logLevel, message, null);
	}
	
	private static String generateMessage(String logLevel, String message, String customMessage) {
		String messageTemp = LOG_MESSAGE_TEMPLATE;
		
		StackTraceElement [] arrayStackTraceElement = Thread.currentThread().getStackTrace();
		StackTraceElement stack = arrayStackTraceElement[STACK_DEPTH];
		
		if (StringUtils.isNotEmpty(logLevel)) {
			messageTemp = messageTemp.replace("{loglevel}", logLevel);
		}
		
		if (stack != null) {
			messageTemp = messageTemp.replace("{class}", stack.getClassName());
			messageTemp = messageTemp.replace("{method}", stack.getMethodName());
		}
		
		// A null or empty message leaves {message} in the output.
		if (StringUtils.isNotEmpty(message)) {
			messageTemp = messageTemp.replace("{message}", message);
		}
		
		if (StringUtils.isNotEmpty(customMessage)) {
			messageTemp = messageTemp.replace("{custom}", customMessage);
		}
		
		return messageTemp;
	}

}
