/*
 * Gives Gson the full nested type of the free-time reply (days, then periods, then slots);
 * subclassing TypeToken keeps that generic type available at runtime.
 */
package com.velrerel.students.activity;

import com.velrerel.students.bean.OrderCoachTimesBean;
import com.google.gson.reflect.TypeToken;

import java.util.List;

class TimesTypeToken extends
        TypeToken<List<List<List<OrderCoachTimesBean>>>> {
    final FreeTimeCallback callback;

    TimesTypeToken(FreeTimeCallback freetimecallback) {
        super();
        this.callback = freetimecallback;
    }
}
