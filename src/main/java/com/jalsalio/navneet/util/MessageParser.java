/*
 * Pulls a user-facing message out of a server reply, falling back first to the request tag and
 * then to a fixed error text.
 */
package com.jalsalio.navneet.util;

public class MessageParser {
    public static String extractMessage(String jsonStr, String requestTag) {
        String message = "";
        // Takes the text between the first msg: and the last ^, e.g. status:0^msg:Saved^ gives
        // Saved. If the last ^ comes before msg:, nothing is taken.
        if(jsonStr.contains("msg:")) {
            int startIndex = jsonStr.indexOf("msg:")+4;
            int lastIndex = jsonStr.lastIndexOf("^");
            if(lastIndex >= startIndex)
                message = jsonStr.substring(startIndex, lastIndex);
        }
        if((message != null && message.length() != 0))
            return message;
        else if(requestTag != null && requestTag.length() > 0)
            return requestTag;
        else
            return "Technical error occured, try again later.";
    }
}
