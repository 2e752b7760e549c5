package com.ixrinia.liberty.online.commsLibrary.protocol.smap.common;

public class ArgumentOutOfRangeException extends Exception
{ 
/*$D    	Description		: It is thrown when the value of an argument is outside the allowable range of values as defined by the invoked method.
 *$E
 * */

private String ErrorMessage;
/*$D
     Description	: The message describing the out of range argument.
  $E*/

public ArgumentOutOfRangeException(String ParamName, String message)
/*$D
    Description: The message is passed to the base exception
                 and stored as the error message.
$E*/
{
    // The message is kept both by the base exception and in ErrorMessage, so getMessage and
    // getErrorMessage return the same text.
    super(message);
    setErrorMessage(message);
} 

private void setErrorMessage(String value)
/*$D
    Description: Error Message
$E */
{
    ErrorMessage = value;
}

public final java.lang.String getErrorMessage()
/*$D
    Description: Returns the stored error message.
$E */
{
    return ErrorMessage;

}

}
