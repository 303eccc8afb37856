/*
 * Renders a StudentProfilesSpec as a details block with a student's name, birthday, height and
 * weight. createViewHolder inflates the layout and attaches the four row-tap callbacks once per
 * holder. bindViewHolder unwraps the spec and passes its Student to the holder's bind, which
 * rewrites the text views on every call, so a recycled holder shows only the new student's values.
 * The holder also keeps a reference to the bound Student.
 */
package cn.belrimex.app4parents.model.role.rowspec.rowbinder;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cn.belrimex.app4parents.R;
import cn.belrimex.app4parents.model.role.Student;
import cn.belrimex.app4parents.model.role.rowspec.StudentProfilesSpec;

import me.galrara.fragment.BaseDetailsFragment;
import me.galrara.utils.text.TextUtilsEx;

import mva3.adapter.ItemViewHolder;

public class StudentProfilesBinder extends BaseDetailsFragment.RowBinder<StudentProfilesSpec, StudentProfilesBinder.ViewHolder> {

    public StudentProfilesSpec.Listener mListener;

    public StudentProfilesBinder(StudentProfilesSpec.Listener listener) {
        mListener = listener;
    }

    @Override
    public boolean canBindData(Object data) {
        return data instanceof StudentProfilesSpec;
    }

    @Override
    public ViewHolder createViewHolder(ViewGroup parent) {
        ViewHolder vh = ViewHolder.create(parent);
        // Each method reference captures mListener when it is evaluated, so the listener must be
        // non-null before any holder is created, and a later change to the field reaches only
        // holders made after it.
        vh.birthdayLayout.setOnClickListener(mListener::onBirthdayRowClick);
        vh.heightLayout.setOnClickListener(mListener::onHeightRowClick);
        vh.weightLayout.setOnClickListener(mListener::onWeightRowClick);
        vh.bmiLayout.setOnClickListener(mListener::onBmiRowClick);

        return vh;
    }

    @Override
    public void bindViewHolder(ViewHolder vh, StudentProfilesSpec data) {
        // data.student is passed straight through and bind reads its fields directly, so a spec
        // holding a null Student cannot be bound.
        vh.bind(data.student);
    }

    public static StudentProfilesBinder create(final StudentProfilesSpec.Listener listener) {
        return new StudentProfilesBinder(listener);
    }

    static class ViewHolder extends ItemViewHolder<StudentProfilesSpec> {
        Student student;
        TextView fullnameText;
        ViewGroup birthdayLayout;
        TextView birthdayText;
        ViewGroup heightLayout;
        TextView heightText;
        ViewGroup weightLayout;
        TextView weightText;
        ViewGroup bmiLayout;
        TextView bmiText;

        static ViewHolder create(ViewGroup parent) {
            View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.fr_student_profiles_row_item_details, parent, false);
            return new ViewHolder(itemView);
        }

        ViewHolder(View itemView) {
            super(itemView);
            fullnameText = itemView.findViewById(R.id.fullname);
            birthdayLayout = itemView.findViewById(R.id.birthday_layout);
            birthdayText = itemView.findViewById(R.id.birthday);
            heightLayout = itemView.findViewById(R.id.height_layout);
            heightText = itemView.findViewById(R.id.height);
            weightLayout = itemView.findViewById(R.id.weight_layout);
            weightText = itemView.findViewById(R.id.weight);
            bmiLayout = itemView.findViewById(R.id.bmi_layout);
            bmiText = itemView.findViewById(R.id.bmi);
        }

        void bind(Student student) {
            this.student = student;

            // Name and birthday are shown as they are, and a null value leaves the TextView empty.
            fullnameText.setText(student.name);

            birthdayText.setText(student.birthday);

            // The unit strings are resolved through this row view's own context, so they follow
            // that view's resources and locale.
            Context context = itemView.getContext();

            // Height and weight are written only when bodyIndex is present; without it these two
            // views are cleared. String.valueOf gives the number's Java text form, then the
            // unit follows with no separator. For example, an int 150 and a centimetre unit give
            // "150" plus that unit.
            if (student.bodyIndex != null) {
                heightText.setText(TextUtilsEx.concatWithoutSeparator(String.valueOf(student.bodyIndex.height), context.getString(R.string.height_centimetre)));
            } else {
                // Clearing with null matters when holders are recycled: without it, a holder
                // reused from a student that had bodyIndex would keep showing the previous height.
                heightText.setText(null);
            }
            if (student.bodyIndex != null) {
                weightText.setText(TextUtilsEx.concatWithoutSeparator(String.valueOf(student.bodyIndex.weight), context.getString(R.string.weight_kilo)));
            } else {
                weightText.setText(null);
            }
        }

    }
}
