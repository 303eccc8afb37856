/*
 * Shows a list of students with avatar, name and student code. A tap on a row is reported to a
 * listener with the student bound to that row and its adapter position.
 */
package cn.belrimex.app4parents.ui.watchlist;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import cn.belrimex.app4parents.R;
import cn.belrimex.app4parents.model.role.Student;

import java.util.List;

import me.galrara.recyclerviewadapter.OnItemClickListener;
import me.galrara.recyclerviewadapter.RecyclerArrayAdapter;
import me.galrara.utils.graphics.ImageUtils;

public class WatchlistAdapter extends RecyclerArrayAdapter<Student, WatchlistAdapter.ViewHolder> {
    private final OnItemClickListener<Student> mOnItemClickListener;

    public WatchlistAdapter(List<Student> students, OnItemClickListener<Student> listener) {
        super(students);
        mOnItemClickListener = listener;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        ViewHolder holder = ViewHolder.create(parent);
        // The listener is attached once per holder and reads holder.student and the position at
        // tap time, so a recycled holder reports the item it currently shows; the position can be
        // RecyclerView.NO_POSITION (-1) while a layout change is pending.
        holder.itemView.setOnClickListener(view -> {
            int pos = holder.getAdapterPosition();
            mOnItemClickListener.onItemClick(holder.student, pos);
        });

        return holder;
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        final Student student = getItem(position);
        holder.bind(student);
    }

    static class ViewHolder extends RecyclerView.ViewHolder {
        ImageView avatarImage;
        TextView fullnameText;
        TextView codeText;
        /**
         * Set by bind so the click listener knows which student the row shows.
         */
        Student student;

        public static ViewHolder create(ViewGroup parent) {
            LayoutInflater inflater = LayoutInflater.from(parent.getContext());
            View itemView = inflater.inflate(R.layout.list_item_student, parent, false);
            return new ViewHolder(itemView);
        }

        ViewHolder(View itemView) {
            super(itemView);

            avatarImage = itemView.findViewById(R.id.avatar);
            fullnameText = itemView.findViewById(R.id.student_name);
            codeText = itemView.findViewById(R.id.student_code);
        }

        /**
         * Dereferences student.schoolRoll, so it needs a non-null school roll; the avatar load is
         * handed to ImageUtils.
         */
        void bind(Student student) {
            this.student = student;

            ImageUtils.load(avatarImage, student.avatar);
            fullnameText.setText(student.name);
            codeText.setText(student.schoolRoll.studentCode);
        }
    }
}
