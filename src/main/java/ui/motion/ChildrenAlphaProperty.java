package ui.motion;

import android.util.Property;
import android.view.ViewGroup;

import altelix.app.battery.charge.notification.R;

// Applies one alpha to every child of a ViewGroup; the current value is kept in a view tag.
public final class ChildrenAlphaProperty extends Property<ViewGroup, Float> {
   public static final ChildrenAlphaProperty instance = new ChildrenAlphaProperty();

   public ChildrenAlphaProperty() {
      super(Float.class, "childrenAlpha");
   }

   @Override
   public final Float get(ViewGroup group) {
      // An unset tag reports fully opaque 1.0.
      Float alpha = (Float)group.getTag(R.id.mtrl_internal_children_alpha_tag);
      return alpha != null ? alpha : 1.0F;
   }

   @Override
   public final void set(ViewGroup group, Float value) {
      float alpha = value;
      // The tag keeps the value for get. Children added after a set keep their own alpha until the
      // next set.
      group.setTag(R.id.mtrl_internal_children_alpha_tag, alpha);
      int index = 0;
      for(int childCount = group.getChildCount(); index < childCount; ++index) {
         group.getChildAt(index).setAlpha(alpha);
      }

   }
}
