/*
 * Logging contract with four levels, each taking a format string plus its arguments.
 */
package com.cylarel.gch.utils;

public  interface LoggerAdapter {
	
    public void error(String format, Object... arguments);

    public void info(String format, Object... arguments);

    public void debug(String format, Object... arguments);

    public void warn(String format, Object... arguments);
    
}
