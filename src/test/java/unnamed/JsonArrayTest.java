/*
 * Checks that JsonArray reads text through a JsonTokenizer and writes it back in compact form, and
 * checks the messages it throws on malformed input.
 */
package unnamed;

import org.junit.Test;

import static org.junit.Assert.*;

public class JsonArrayTest
{
    @Test
    public void readsAnArrayAndWritesItBack() throws JsonException
    {
        String text = "[ \"a\\\"b\\n\\u0041\", true, false, null, 12, -2.5, [\"x\", []], , \"end\"; 7 ,]";
        assertEquals("[\"a\\\"b\\nA\",true,false,null,12,-2.5,[\"x\",[]],null,\"end\",7]", new JsonArray(new JsonTokenizer(text)).toString());
    }

    @Test
    public void malformedArraysThrow()
    {
        String texts[][] = {{"[1 2]", "Expected a ',' or ']'"}, {"[1", "Expected a ',' or ']'"}, {"[\"a", "Unterminated string"}};
        for(String text[] : texts)
        {
            try
            {
                new JsonArray(new JsonTokenizer(text[0]));
                fail(text[0]);
            }
            catch(JsonException e)
            {
                assertEquals(text[1], e.getMessage());
            }
        }
    }
}
