/*
 * Captures the three-level list type Gson needs to parse each coach's free-time JSON.
 */
package com.velrerel.students.activity;

import com.velrerel.students.bean.OrderCoachTimesBean;
import com.google.gson.reflect.TypeToken;

import java.util.List;

	class CoachFreeTimeTypeToken extends TypeToken<List<List<List<OrderCoachTimesBean>>>>{
		
	}
