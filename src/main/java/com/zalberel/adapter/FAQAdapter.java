/*
 * Shows FAQ entries as collapsible cards in a RecyclerView; each card binds its question and
 * answer and starts collapsed with a down arrow. Tapping the question text or the arrow icon flips
 * the answer group's visibility, animates the change with a short AutoTransition on the card and
 * swaps the arrow. The expanded state lives only in the group's visibility, so rebinding a
 * recycled row always returns it to collapsed.
 */
package com.zalberel.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.cardview.widget.CardView;
import androidx.constraintlayout.widget.Group;
import androidx.recyclerview.widget.RecyclerView;
import androidx.transition.AutoTransition;
import androidx.transition.TransitionManager;

import com.zalberel.R;
import com.zalberel.webAPI.model.FaqDetails;

import java.util.ArrayList;

public class FAQAdapter extends RecyclerView.Adapter<FAQAdapter.FAQAdapterViewHolder> {


    private ArrayList<FaqDetails> arrayList;
    private Context context;

    public FAQAdapter(Context context, ArrayList<FaqDetails> arrayList) {
        this.context = context;
        this.arrayList = arrayList;
    }

    @Override
    public int getItemCount() {
        return arrayList.size();
    }

    @Override
    public void onBindViewHolder(@NonNull FAQAdapterViewHolder holder, int position) {

        FaqDetails data = arrayList.get(position);
        holder.question.setText(data.question);
        holder.answer.setText(data.answer);
        // Resetting here clears any expanded state left over from the row's previous position.
        holder.cardGroup.setVisibility(View.GONE);
        holder.showIcon.setImageResource(R.drawable.ic_arraw_down);
        // One 50 ms transition is created per bind and shared by both listeners on this row.
        final AutoTransition transition = new AutoTransition();
        transition.setDuration(50);
        // questionToggle is found by the same id as question, so this listener sits on the
        // question text itself.
        holder.questionToggle.setOnClickListener(v -> {

            // The group's visibility is the only state kept, and VISIBLE means expanded.
            if (holder.cardGroup.getVisibility() == View.VISIBLE) {
                // The transition starts before the visibility change so that the resize inside the
                // card animates instead of jumping.
                TransitionManager.beginDelayedTransition(holder.meterInfoCard, transition);
                holder.cardGroup.setVisibility(View.GONE);
                holder.showIcon.setImageResource(R.drawable.ic_arraw_down);
            } else {
                TransitionManager.beginDelayedTransition(holder.meterInfoCard, transition);
                holder.cardGroup.setVisibility(View.VISIBLE);
                holder.showIcon.setImageResource(R.drawable.ic_arraw_up);
            }


        });

        // Repeats the same toggle on the arrow icon, so tapping either target gives the same
        // result.
        holder.showIcon.setOnClickListener(v -> {

            if (holder.cardGroup.getVisibility() == View.VISIBLE) {
                TransitionManager.beginDelayedTransition(holder.meterInfoCard, transition);
                holder.cardGroup.setVisibility(View.GONE);
                holder.showIcon.setImageResource(R.drawable.ic_arraw_down);
            } else {
                TransitionManager.beginDelayedTransition(holder.meterInfoCard, transition);
                holder.cardGroup.setVisibility(View.VISIBLE);
                holder.showIcon.setImageResource(R.drawable.ic_arraw_up);
            }


        });

    }

    @NonNull
    @Override
    public FAQAdapterViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.layout_faq, parent, false);
        return new FAQAdapterViewHolder(itemView);
    }

    public static class FAQAdapterViewHolder extends RecyclerView.ViewHolder {
        final TextView question;
        final TextView answer;
        final TextView questionToggle;
        final CardView meterInfoCard;
        final Group cardGroup;
        final ImageView showIcon;

        public FAQAdapterViewHolder(View view) {
            super(view);

            question = view.findViewById(R.id.questions_faq);
            answer = view.findViewById(R.id.answer_faq);
            // This uses the same id as question, so both fields refer to one TextView.
            questionToggle = view.findViewById(R.id.questions_faq);
            meterInfoCard = view.findViewById(R.id.meter_info);
            cardGroup = view.findViewById(R.id.card_group);
            showIcon = view.findViewById(R.id.show);


        }
    }
}
