package cn.belrimex.app4parents.model.homework;

/**
 * Represents a homework that has not been finished.
 */
public class PendingHomework {

    /**
     * Shared placeholder whose fields are all null or zero. It is one instance, so writing to it
     * affects every user.
     */
    public static final PendingHomework EMPTY = new PendingHomework();

    /**
     * 学生 id
     */
    public String studentId;

    public long date;

    public long duration;

    public long start;

    public long end;

}
