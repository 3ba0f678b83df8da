/*
 * Builds a JSON array by pulling values from a JsonTokenizer into a Vector, and turns it back into
 * comma-separated JSON text.
 */
package unnamed;

import java.util.Vector;

public final class JsonArray
{
    private Vector elements=new Vector();

    public JsonArray()
    {        
    }
    public JsonArray(JsonTokenizer j) throws JsonException
    {
        this();
        // skip the opening bracket
        j.nextClean();
        // An immediately closing bracket leaves the array empty.
        if(j.nextClean()==']') {
            return;
        } else {
            j.back();
        }
        while(true) {
            // A comma where a value should be records a null element, so "[,1]" yields null then
            // 1.
            if(j.nextClean()==',') {
                j.back();
                elements.addElement(null);
            } else {
                j.back();
                elements.addElement(j.nextValue());
            }   
            switch(j.nextClean()) {
                // A semicolon is accepted as a separator just like a comma.
                case';':
                case',':
                    if(j.nextClean()==']') {
                        return;
                    } else {
                        j.back();
                    }
                    break;
                case ']':
                    return;
                default:
                    throw j.syntaxError("Expected a ',' or ']'");
            }
        }
    }
    private String join(String separator) throws JsonException{
        int len=elements.size();
        StringBuffer sb=new StringBuffer();
        for(int i=0;i<len;i++) {
            if(i>0) {
                sb.append(separator);
            }
            Object obj=elements.elementAt(i);
            // Each element is converted to text by JsonUtils.valueToString.
            sb.append(JsonUtils.valueToString(obj));
        }
        return sb.toString();
    }
    public final String toString() {
        // Stays null when join throws, so callers can get null back instead of text.
        String returnStr = null;
        try
        {
            returnStr = '[' + join(",") + ']';   
        }
        catch(Exception e)
        {
            
        }
        return returnStr;       
    }
}
