package app.text;

import java.util.regex.Matcher;

/**
 * Indexed view of a regex match's capture groups. Index 0 is the whole match;
 * a group that did not take part in the match yields an empty string.
 */
public final class GroupList extends kotlin.collections.AbstractList {

    public final Matcher matchResult;

    public GroupList(Matcher matchResult) {
        super();
        this.matchResult = matchResult;
    }

    @Override
    public boolean contains(Object element) {
        // Only strings can be elements, so other types return false without searching.
        if (!(element instanceof String)) {
            return false;
        }
        return super.contains((String) element);
    }

    @Override
    public int getSize() {
        // groupCount() leaves out group 0, the whole match, so a pattern with two groups gives a
        // size of 3.
        return matchResult.groupCount() + 1;
    }

    @Override
    public Object get(int index) {
        String result = matchResult.group(index);
        // Callers cannot tell a group that did not take part in the match from one that matched
        // empty text.
        return result != null ? result : "";
    }

    @Override
    public int indexOf(Object element) {
        if (!(element instanceof String)) {
            return -1;
        }
        return super.indexOf((String) element);
    }

    @Override
    public int lastIndexOf(Object element) {
        if (!(element instanceof String)) {
            return -1;
        }
        return super.lastIndexOf((String) element);
    }
}
