package cn.torsalio.kindergarten.widget.recycle;

/**
 * One row of a sectioned list: either a section header with its title, or an item.
 */
public class SectionItem<T> {
    public boolean isHeader;
    public String header;
}
