package unnamed;

public final class JsonUtils
{
    // null, a quoted and escaped string, or the value's own text (arrays, literals)
    public static final String valueToString(Object value)
    {
        if(value==null) {
            return "null";
        }
        if(!(value instanceof String)) {
            return value.toString();
        }
        String s=(String)value;
        StringBuffer sb=new StringBuffer("\"");
        for(int i=0;i<s.length();i++) {
            char c=s.charAt(i);
            switch(c) {
                case '"': sb.append("\\\""); break;
                case '\\': sb.append("\\\\"); break;
                case '\b': sb.append("\\b"); break;
                case '\t': sb.append("\\t"); break;
                case '\n': sb.append("\\n"); break;
                case '\f': sb.append("\\f"); break;
                case '\r': sb.append("\\r"); break;
                default:
                    if(c<' ') {
                        String hex=Integer.toHexString(c);
                        sb.append("\\u0000".substring(0, 6-hex.length())).append(hex);
                    } else {
                        sb.append(c);
                    }
            }
        }
        return sb.append('"').toString();
    }
}
