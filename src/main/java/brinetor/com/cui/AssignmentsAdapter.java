/*
 * Feeds a list of Assignment objects to a RecyclerView: each row inflates assignment_card, and
 * binding copies the course title, assignment title and deadline at that position into the card's
 * text views. The adapter keeps the list reference it was given, so changes to that list appear
 * only after the adapter is notified.
 */
package brinetor.com.cui;

import android.support.v7.widget.CardView;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.List;

public class AssignmentsAdapter extends RecyclerView.Adapter<AssignmentsAdapter.AssignmentsViewHolder>{

    List<Assignment> assignments;

    AssignmentsAdapter( List<Assignment> assignments){
        this.assignments = assignments;
    }

    @Override
    public void onAttachedToRecyclerView(RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);
    }

    public static class AssignmentsViewHolder extends RecyclerView.ViewHolder {

        CardView assignmentsCard;
        TextView course_title;
        TextView assignment_title;
        TextView deadline;


        /**
         * The three text views are found once per inflated card, so binding only sets text; the
         * download and upload links have no view in this card.
         */
        AssignmentsViewHolder(View itemView) {
            super(itemView);
            assignmentsCard = (CardView)itemView.findViewById(R.id.assign_card);
            course_title = (TextView)itemView.findViewById(R.id.courseTitle);
            assignment_title = (TextView)itemView.findViewById(R.id.assign_title);
            deadline = (TextView)itemView.findViewById(R.id.deadline);
        }
    }

    @Override
    public AssignmentsViewHolder onCreateViewHolder(ViewGroup viewGroup,final int i) {
        // attachToRoot is false so the RecyclerView adds the card itself, while the parent still
        // supplies the layout params.
        View v = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.assignment_card, viewGroup, false);
        return new AssignmentsViewHolder(v);
    }

    @Override
    public void onBindViewHolder(AssignmentsViewHolder assignmentsViewHolder, int i) {
        // Position i matches list order; the list is indexed again for each of the three fields.
        assignmentsViewHolder.course_title.setText(assignments.get(i).course_title);
        assignmentsViewHolder.assignment_title.setText(assignments.get(i).assignment_title);
        assignmentsViewHolder.deadline.setText(assignments.get(i).deadline);
    }

    @Override
    public int getItemCount() {
        // An empty list gives zero rows.
        return assignments.size();
    }
}
