/*
 * Shows projects in a list with one checkbox per row and keeps one selected project. A row click
 * passes the project bound to its holder to setSelection, which stores it, rebinds every row so
 * only rows equal to the selection are checked, and then notifies the listener, which reads the
 * choice back through getSelection.
 */
package cn.belrimex.app4parents.ui.project;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import cn.belrimex.app4parents.R;
import cn.belrimex.app4parents.model.project.Project;

import me.galrara.recyclerviewadapter.RecyclerArrayAdapter;
import me.galrara.utils.ObjectsCompat;

public class ProjectAdapter extends RecyclerArrayAdapter<Project, ProjectAdapter.ViewHolder> {
    private Project mSelection;
    private OnSelectionChangeListener mOnSelectionChangeListener;

    public ProjectAdapter(OnSelectionChangeListener listener) {
        // Starts with no items; rows appear once a list is swapped in.
        super(null);
        mOnSelectionChangeListener = listener;
    }

    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        ViewHolder vh = ViewHolder.create(parent);
        // Reads vh.project at click time, because a recycled holder is rebound to other projects.
        vh.itemView.setOnClickListener(v -> setSelection(vh.project));
        return vh;
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        Project project = getItem(position);
        // Uses equals, not identity, so a selection built elsewhere checks a row only if
        // Project.equals matches it.
        holder.bind(project, ObjectsCompat.equals(project, mSelection));
    }

    public void setSelection(Project project) {
        mSelection = project;
        // Rebinds all rows because both the old and the new selected row change; the listener
        // fires on every call, even for the same project or null.
        notifyDataSetChanged();
        if (mOnSelectionChangeListener != null) {
            mOnSelectionChangeListener.onSelectionChanged();
        }
    }

    public Project getSelection() {
        return mSelection;
    }

    public interface OnSelectionChangeListener {
        void onSelectionChanged();
    }

    static class ViewHolder extends RecyclerView.ViewHolder {

        public static ViewHolder create(@NonNull ViewGroup parent) {
            View root = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.list_item_project, parent, false);
            return new ViewHolder(root);
        }

        TextView titleText;
        CheckBox checkbox;

        Project project;

        ViewHolder(@NonNull View v) {
            super(v);
            titleText = v.findViewById(android.R.id.title);
            checkbox = v.findViewById(android.R.id.checkbox);
        }

        void bind(Project project, boolean checked) {
            this.project = project;
            titleText.setText(project.name);
            checkbox.setChecked(checked);
        }
    }
}
