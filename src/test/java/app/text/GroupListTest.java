/*
 * Checks that GroupList presents a regex match's groups as a List indexed by group number, with
 * equality and searching working as for any List.
 */
package app.text;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.Test;

public class GroupListTest {
    @Test
    public void groupsOfAMatchAsList() {
        Matcher m = Pattern.compile("(a)(x)?(b)").matcher("ab");
        assertTrue(m.find());
        GroupList groups = new GroupList(m);
        // Group 0 is the whole match; the group that did not take part gives "".
        assertEquals(Arrays.asList("ab", "a", "", "b"), groups);
        assertTrue(groups.contains("b"));
        // Searches compare with equals, so an Integer or a Character never matches the String
        // elements: contains(1) is false and lastIndexOf of a char gives -1.
        assertFalse(groups.contains(1));
        assertEquals(3, groups.indexOf("b"));
        assertEquals(-1, groups.lastIndexOf('b'));
    }
}
