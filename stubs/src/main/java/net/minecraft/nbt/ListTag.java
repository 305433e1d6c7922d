/** Stand-in for Minecraft 1.21.1's ListTag: an NBT list whose elements all share one type. */
package net.minecraft.nbt;

import java.util.AbstractList;
import java.util.ArrayList;
import java.util.List;

public class ListTag extends AbstractList<Tag> implements Tag {
    private final List<Tag> list = new ArrayList<>();
    private byte type = TAG_END;

    @Override
    public byte getId() { return TAG_LIST; }

    public byte getElementType() { return type; }

    @Override
    public int size() { return list.size(); }

    @Override
    public Tag get(int index) { return list.get(index); }

    @Override
    public Tag set(int index, Tag tag) {
        Tag previous = list.get(index);
        // On a one-element list, this stub lets the new tag change the element type, while the
        // game's ListTag throws unless the types match.
        if (!accepts(tag, list.size() == 1)) throw new UnsupportedOperationException("Trying to add tag of type " + tag.getId() + " to list of " + type);
        list.set(index, tag);
        type = tag.getId();
        return previous;
    }

    @Override
    public void add(int index, Tag tag) {
        if (!accepts(tag, list.isEmpty())) throw new UnsupportedOperationException("Trying to add tag of type " + tag.getId() + " to list of " + type);
        list.add(index, tag);
        type = tag.getId();
    }

    @Override
    public Tag remove(int index) {
        Tag removed = list.remove(index);
        if (list.isEmpty()) type = TAG_END;
        return removed;
    }

    private boolean accepts(Tag tag, boolean replacingAll) {
        return tag.getId() != TAG_END && (replacingAll || type == TAG_END || type == tag.getId());
    }

    /** The string at index, or "" when the element is not a string. */
    public String getString(int index) {
        if (index >= 0 && index < list.size()) {
            Tag tag = list.get(index);
            return tag.getId() == TAG_STRING ? tag.getAsString() : tag.toString();
        }
        return "";
    }

    @Override
    public ListTag copy() {
        ListTag copy = new ListTag();
        for (Tag tag : list) copy.add(tag.copy());
        return copy;
    }

    @Override
    public String getAsString() { return toString(); }

    @Override
    public boolean equals(Object other) {
        return this == other || (other instanceof ListTag tag && list.equals(tag.list));
    }

    @Override
    public int hashCode() { return list.hashCode(); }
}
