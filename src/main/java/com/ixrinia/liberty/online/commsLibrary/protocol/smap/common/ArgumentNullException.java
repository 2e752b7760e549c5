package com.ixrinia.liberty.online.commsLibrary.protocol.smap.common;

public class ArgumentNullException extends Exception { 	
	/*      
	 * This exception is thrown when null value is found in function arguments.
	 *  
	 */	
		
		public ArgumentNullException(String ParamName) 																				
		{																													 
			super(ParamName);																														
		}
		
		public String getMessage() 																													
		{																													
			// The constructor stores only the parameter name; the full sentence is built from it
			// each time getMessage is called.
			return CommonMethod.msgFormat("Argument {0} value can't be null", super.getMessage());						
		}		
	
	}
