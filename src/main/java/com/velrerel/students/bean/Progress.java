/*
 * Exam progress entry holding exam category, time, fee, pass and appointment flags, student name
 * and number, and subject.
 */
package com.velrerel.students.bean;

/**
 * Only public fields, no behaviour; values are read and written directly by callers.
 */
public class Progress extends BaseBean {

		/**
		 * 考试类别
		 */
		public String TypeName;
		
		/**
		 * 考试时间
		 */
		public String ExTime;
		
		/**
		 * 考试费用
		 */
		public String ExaminationFee;
		
		/**
		 * 考试结果
		 */
		public boolean IsPass;
		
		/**
		 * 预约成绩
		 */
		public boolean IsAppointment;
		
		/**
		 * 学生姓名
		 */
		public String StudentName;
		
		/**
		 * 学生编号
		 */
		public String StudentNo;
		
		/**
		 * 考试科目
		 */
		public int Subject;
		
		/**
		 * 默认为开
		 */
		public boolean isContent = true;
	
}
