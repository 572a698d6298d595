/*
 * Opens the coach ordering screen when a row in the coach list popup is tapped, passing the tapped
 * coach and fixed extras to OrderCoachActivity.
 */
package com.velrerel.students.custom;

import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;

import com.velrerel.students.activity.OrderCoachActivity;

class CoachItemClickListener implements AdapterView.OnItemClickListener {
    final private CoachListPopup owner;
    CoachItemClickListener(CoachListPopup owner) {
        this.owner = owner;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        Intent intent = new Intent(owner.context , OrderCoachActivity.class);
        // The position indexes owner.coaches directly, so this must be the same list the adapter
        // was built from. putExtra only accepts the bean because it is Serializable or Parcelable.
        intent.putExtra("bean",owner.coaches.get(position));
        intent.putExtra("subject",2);
        intent.putExtra("xy","");
        owner.context.startActivity(intent);
    }
}
