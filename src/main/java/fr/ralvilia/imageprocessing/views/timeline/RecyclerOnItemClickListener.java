/*
 * Callback interface that passes the model of a clicked timeline item to its handler.
 */
package fr.ralvilia.imageprocessing.views.timeline;

public interface RecyclerOnItemClickListener {
    public void onItemClick(TimeLineModel timeLineModel);
}
