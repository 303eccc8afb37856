package cn.belrimex.app4parents.database;

import androidx.room.Dao;

import cn.belrimex.app4parents.model.homework.PendingHomework;

import java.util.List;

/**
 * Homework records not yet reported to the server, one per student and start date (implemented by
 * HomeworkDao_Impl).
 */
@Dao
public interface HomeworkDao {
    void insert(PendingHomework homework);

    void delete(PendingHomework homework);

    /**
     * The record of the student whose date (epoch milliseconds) matches, or null.
     */
    PendingHomework load(String studentId, long date);

    List<PendingHomework> loadAll(String studentId);
}
