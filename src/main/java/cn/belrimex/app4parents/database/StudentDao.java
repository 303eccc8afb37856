/*
 * Declares the Room data access operations on Student rows: writing one or a list, and loading a
 * single row by its String id.
 */
package cn.belrimex.app4parents.database;

import androidx.room.Dao;

import cn.belrimex.app4parents.model.role.Student;

import java.util.List;

/**
 * The students table (implemented by StudentDao_Impl).
 */
@Dao
public interface StudentDao {
    void insert(Student sd);

    void inserts(List<Student> students);

    void delete(Student sd);

    void update(Student sd);

    Student load(String id);
}
