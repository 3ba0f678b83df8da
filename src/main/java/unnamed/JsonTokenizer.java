/*
 * Reads JSON values from a string, one character at a time, through a single cursor that next,
 * back and the parsing methods all move. nextValue skips whitespace and then reads a quoted
 * string; or, after moving the cursor back onto a bracket, hands the tokenizer to JsonArray; or
 * gathers a bare word and turns it into a boolean, null, a Long or a Double. Past the end, next
 * returns 0, which the readers treat as the end of input.
 */
package unnamed;

public final class JsonTokenizer
{
    private int index;
    private String source;

    public JsonTokenizer(String s)
    {
        source=s;
    }
    /**
     * nextValue relies on this single step of undo to push back an opening bracket, or the
     * character that ended a bare word.
     */
    public final void back()
    {
        if(index>0) {
            index--;
        }
    }
    // 0 past the end; the index moves on all the same, so back() stays even
    public final char next()
    {
        char c=index<source.length() ? source.charAt(index) : 0;
        index++;
        return c;
    }
    /**
     * Skips every character at or below space, which covers the usual whitespace and control
     * characters, and returns the first other character, or 0 at the end.
     */
    public final char nextClean()
    {
        while(true) {
            char c=next();
            if(c==0 || c>' ') {
                return c;
            }
        }
    }
    public final Object nextValue() throws JsonException
    {
        char c=nextClean();
        if(c=='"') {
            return nextString();
        }
        if(c=='[') {
            back();
            return new JsonArray(this);
        }
        StringBuffer sb=new StringBuffer();
        // A bare word ends at whitespace, at 0 or at any character in the list. For example, in
        // 12,3 the word is 12 and the comma stops it.
        while(c>' ' && ",:]}/\\\"[{;=#".indexOf(c)<0) {
            sb.append(c);
            c=next();
        }
        // The stopping character belongs to the enclosing structure, so it is pushed back for the
        // next read.
        back();
        String s=sb.toString();
        if(s.equals("true")) {
            return Boolean.TRUE;
        }
        if(s.equals("false")) {
            return Boolean.FALSE;
        }
        if(s.equals("null")) {
            return null;
        }
        // Integers are tried first, so 42 becomes a Long. 4.2 or 1e3 fail that step and become a
        // Double, and anything else, including an empty word, raises Bad value.
        try {
            return new Long(Long.parseLong(s));
        } catch(NumberFormatException e) {
        }
        try {
            return Double.valueOf(s);
        } catch(NumberFormatException e) {
            throw syntaxError("Bad value "+s);
        }
    }
    /**
     * Called with the cursor just past the opening quote, it collects characters up to the closing
     * quote and fails on end of input or on a raw line break.
     */
    private String nextString() throws JsonException
    {
        StringBuffer sb=new StringBuffer();
        while(true) {
            char c=next();
            switch(c) {
                case 0:
                case '\n':
                case '\r':
                    throw syntaxError("Unterminated string");
                case '"':
                    return sb.toString();
                case '\\':
                    // After a backslash, the known letters map to control characters, and any
                    // other character, such as a quote, slash or backslash, is kept as it is.
                    c=next();
                    switch(c) {
                        case 'b': sb.append('\b'); break;
                        case 't': sb.append('\t'); break;
                        case 'n': sb.append('\n'); break;
                        case 'f': sb.append('\f'); break;
                        case 'r': sb.append('\r'); break;
                        case 'u':
                            try {
                                // The four characters after u are read straight from the source as
                                // hex, so 0041 gives A. Too few characters or non-hex digits
                                // become Bad escape, and on success the cursor skips the four.
                                sb.append((char)Integer.parseInt(source.substring(index, index+4), 16));
                            } catch(RuntimeException e) {
                                throw syntaxError("Bad escape");
                            }
                            index+=4;
                            break;
                        default: sb.append(c);
                    }
                    break;
                default:
                    sb.append(c);
            }
        }
    }
    /**
     * Builds the exception without throwing it, so callers write throw syntaxError(...).
     */
    public final JsonException syntaxError(String message)
    {
        return new JsonException(message);
    }
}
