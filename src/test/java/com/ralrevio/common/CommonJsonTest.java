/*
 * Checks the JSON helpers. JsonHelper query methods follow ':' separated paths, where numeric
 * segments index arrays and a missing step gives null or a default. The put methods return whether
 * the object changed. The reader helpers skip tokens that are not numbers. Stream parsing gives
 * null for input that is not JSON, and JsonObjectOrArray holds whichever of an object or an array
 * the text was.
 */
package com.ralrevio.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.util.JsonReader;

import com.ralrevio.common.io.JsonHelper;
import com.ralrevio.common.io.JsonObjectOrArray;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.io.ByteArrayInputStream;
import java.io.StringReader;
import java.nio.charset.StandardCharsets;

/**
 * JSON helpers: ':' paths into objects and arrays, change-reporting puts, and bodies that are not
 * JSON.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class CommonJsonTest {

    @Test
    public void pathsReachIntoObjectsAndArrays() throws Exception {
        JSONObject json = new JSONObject("{\"race_details\":[{\"race_summary\":[{\"distance\":\"12.5\"}]}],"
                + "\"metrics\":{\"id\":7}}");
        // The distance is stored as the string "12.5", and queryDouble still parses it to 12.5.
        assertEquals(12.5, JsonHelper.queryDouble(json, "race_details:0:race_summary:0:distance"), 0);
        assertEquals(Integer.valueOf(7), JsonHelper.queryInt(json, "metrics:id"));
        // Index 1 is past the end of a one-element array, so the query returns null instead of
        // throwing.
        assertNull(JsonHelper.query(json, "race_details:1"));
        // queryString does not turn the number 7 into text; the wrong type gives null.
        assertNull(JsonHelper.queryString(json, "metrics:id"));
        // A missing key falls back to the given default of 3.0.
        assertEquals(3.0, JsonHelper.queryDouble(json, "metrics:none", 3.0), 0);
    }

    @Test
    public void putReportsChangesOnly() throws Exception {
        JSONObject json = new JSONObject("{\"height\":1.79,\"gender\":1}");
        // The long 1 counts as equal to the stored int 1, so nothing changes and put returns
        // false.
        assertFalse(JsonHelper.put(json, "gender", 1L));
        assertTrue(JsonHelper.put(json, "height", 1.8));
        // Putting null removes the key, and that removal counts as a change.
        assertTrue(JsonHelper.put(json, "gender", null));
        assertFalse(json.has("gender"));
    }

    @Test
    public void aValueThatIsNoNumberIsSkipped() throws Exception {
        JsonReader reader = new JsonReader(new StringReader("[\"n/a\", 2.5]"));
        reader.beginArray();
        // The "n/a" token is consumed and gives null, so the following read sees 2.5.
        assertNull(JsonHelper.readNextDouble(reader));
        assertEquals(2.5, JsonHelper.readNextDouble(reader, 0), 0);
    }

    @Test
    public void streamsThatAreNotJsonGiveNull() {
        assertNull(JsonHelper.jsonFromStream(null));
        // An HTML body fails to parse and gives null, just as a null stream does.
        assertNull(JsonHelper.fromStream(new ByteArrayInputStream("<html>".getBytes(StandardCharsets.UTF_8))));
        JsonObjectOrArray array = JsonObjectOrArray.create("[1,2]");
        assertEquals(2, array.getJSONArray().length());
        // Only the array side is set for "[1,2]".
        assertNull(array.getJSONObject());
    }
}
