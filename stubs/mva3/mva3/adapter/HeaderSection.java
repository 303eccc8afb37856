/* Stand-in for mva3's HeaderSection (the library is not served): only what this app calls. */
package mva3.adapter;

import java.util.ArrayList;
import java.util.List;

/**
 * A header item, when set, followed by the rows of its child sections in the order they were
 * added.
 */
public class HeaderSection<H> extends Section {
    private H header;
    final List<Section> sections = new ArrayList<>();

    public H getHeader() {
        return header;
    }

    public void setHeader(H header) {
        H old = this.header;
        this.header = header;
        if (old == null && header != null) {
            notifyRange(INSERTED, 0, 1);
        } else if (old != null && header == null) {
            notifyRange(REMOVED, 0, 1);
        } else if (header != null) {
            notifyRange(CHANGED, 0, 1);
        }
    }

    public void addSection(Section section) {
        int start = itemCount();
        section.parent = this;
        sections.add(section);
        notifyRange(INSERTED, start, section.count());
    }

    /** Moves a child's range to this section's positions and passes it on. */
    void onChildChanged(Section child, int kind, int start, int count) {
        int offset = header != null ? 1 : 0;
        for (Section s : sections) {
            if (s == child) {
                break;
            }
            offset += s.count();
        }
        notifyRange(kind, offset + start, count);
    }

    @Override
    int itemCount() {
        int n = header != null ? 1 : 0;
        for (Section s : sections) {
            n += s.count();
        }
        return n;
    }

    @Override
    Object itemAt(int position) {
        return header;
    }

    @Override
    int locate(int position, List<Section> path) {
        path.add(this);
        if (header != null) {
            if (position == 0) {
                return 0;
            }
            position--;
        }
        for (Section s : sections) {
            int n = s.count();
            if (position < n) {
                return s.locate(position, path);
            }
            position -= n;
        }
        throw new IndexOutOfBoundsException("No row at " + position);
    }
}
