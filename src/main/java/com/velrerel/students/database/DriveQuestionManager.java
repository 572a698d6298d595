/*
 * Static query helpers over the DriveQuestion table: all or a random sample of subject 4 or 5
 * questions, and lookup by ID. The static methods read dbHelper, which only the constructor sets,
 * so getInstance must run once before any query or dbHelper is null. Each query takes the cached
 * DAO from DatabaseHelper.
 */
package com.velrerel.students.database;

import android.content.Context;

import com.velrerel.students.bean.DriveQuestion;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.stmt.Where;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class DriveQuestionManager {

	private static DriveQuestionManager instance;

	/**
	 * Static so the static query methods can reach it.
	 */
	private static DatabaseHelper dbHelper;

	private DriveQuestionManager(Context context) {
		dbHelper = DatabaseHelper.getInstance(context);
	}

	public static DriveQuestionManager getInstance(Context context) {
		if (instance == null) {
			instance = new DriveQuestionManager(context);
		}
		return instance;
	}

   /**
    * 随机获取题目
    * @return
    * @throws SQLException
    */
	public static List<DriveQuestion> getRandomSubjectFourQuestions()
			throws SQLException {
		Dao<DriveQuestion, Integer> dao = dbHelper.getQuestionDao();
		QueryBuilder<DriveQuestion, Integer> builder = dao.queryBuilder();
		// SQLite RANDOM() shuffles matching rows; with the limit this yields up to 100 random
		// subject-4 questions, fewer if fewer exist.
		builder.orderByRaw("RANDOM()");
		builder.limit(100);
		Where<DriveQuestion, Integer> where = builder.where();
		where.eq("Subject_Class_ID", 4);
		return builder.query();

	}

	/**
	 * 科目四查询
	 * 
	 * @return
	 * @throws SQLException
	 */
	public static List<DriveQuestion> getSubjectFourQuestions()
			throws SQLException {
		Dao<DriveQuestion, Integer> dao = dbHelper.getQuestionDao();
		Map<String, Object> queryMap = new HashMap<String, Object>();

		queryMap.put("Subject_Class_ID", 4);
		return dao.queryForFieldValues(queryMap);
	}

	public static List<DriveQuestion> getQuestionsByIds(List<Integer> ids) throws SQLException {
		List<DriveQuestion> questions = new ArrayList<DriveQuestion>();
		Dao<DriveQuestion, Integer> dao = dbHelper.getQuestionDao();

		// One query per ID, appended in ids order; a missing ID adds nothing and a repeated one
		// adds its row again, so ids [3, 3, 99] without row 99 give question 3 twice.
		for (int i = 0; i < ids.size(); i++) {
			Map<String, Object> queryMap = new HashMap<String, Object>();

			queryMap.put("ID", ids.get(i));

			questions.addAll(dao.queryForFieldValues(queryMap));
		}

		return questions;
	}

	public static List<DriveQuestion> getSubjectFiveQuestions()
			throws SQLException {
		Dao<DriveQuestion, Integer> dao = dbHelper.getQuestionDao();
		Map<String, Object> queryMap = new HashMap<String, Object>();

		queryMap.put("Subject_Class_ID", 5);
		return dao.queryForFieldValues(queryMap);
	}
	

	public static List<DriveQuestion> getRandomSubjectFiveQuestions()
			throws SQLException {
		Dao<DriveQuestion, Integer> dao = dbHelper.getQuestionDao();
		QueryBuilder<DriveQuestion, Integer> builder = dao.queryBuilder();
		builder.orderByRaw("RANDOM()");
		// Same sampling as for subject 4, capped at 50 subject-5 questions.
		builder.limit(50);
		Where<DriveQuestion, Integer> where = builder.where();
		where.eq("Subject_Class_ID", 5);
		return builder.query();

	}

}
