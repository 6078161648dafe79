/*
 * Binds a list of timeline steps to RecyclerView rows. Each row shows the step's label and a
 * marker whose background colour follows the step's status, and a tap passes that step to the
 * listener given at construction. The list is held by reference, so the count and each bind read
 * its current contents.
 */
package fr.ralvilia.imageprocessing.views.timeline;

import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import fr.ralvilia.imageprocessing.R;

import java.util.List;

/**
 * Shows each history step with a marker coloured by its status; a tap hands the step to the listener.
 */
public class TimeLineAdapter extends RecyclerView.Adapter<TimeLineAdapter.Holder> {
    private List<TimeLineModel> dataList;
    private RecyclerOnItemClickListener listener;

    public TimeLineAdapter(List<TimeLineModel> dataList, RecyclerOnItemClickListener listener) {
        this.dataList = dataList;
        this.listener = listener;
    }

    @NonNull
    @Override
    public Holder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new Holder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_timeline, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull Holder holder, int position) {
        final TimeLineModel model = dataList.get(position);
        holder.message.setText(model.getMessage());
        int color;
        // INACTIVE takes the default colour.
        switch (model.getStatus()) {
            case COMPLETED:
                color = R.color.statusCompleted;
                break;
            case ACTIVE:
                color = R.color.statusActive;
                break;
            default:
                color = R.color.statusInactive;
        }
        holder.marker.setBackgroundResource(color);
        // The listener is set again at each bind, so a recycled row reports the step it shows now
        // rather than its earlier one.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onItemClick(model);
            }
        });
    }

    @Override
    public int getItemCount() {
        return dataList.size();
    }

    /**
     * Holder looks up the marker and label once, when the row is inflated, so binds only set their
     * contents.
     */
    static class Holder extends RecyclerView.ViewHolder {
        private View marker;
        private TextView message;

        Holder(View root) {
            super(root);
            marker = root.findViewById(R.id.timeline_marker);
            message = root.findViewById(R.id.timeline_message);
        }
    }
}
