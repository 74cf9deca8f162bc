/*
 * Wraps a MaterialShapeDrawable so that a shape is drawn or hidden according to the drawable
 * state. Drawing, bounds, alpha, tint and color filter calls are forwarded to the shape held in a
 * ShapeState, which also serves as the ConstantState. Visibility is recomputed by
 * ShapeStates.isVisible on each state change and starts false. mutate and newDrawable copy the
 * state, including the shape, so the copy stops sharing it with the source.
 */
package app.shape;

import com.google.android.material.shape.MaterialShapeDrawable;
import com.google.android.material.shape.ShapeAppearanceModel;
import com.google.android.material.shape.Shapeable;

import android.content.res.ColorStateList;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.PorterDuff;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;

public class ShapeAppearanceDrawable extends Drawable implements Shapeable {

	private ShapeState state;

	@Override
	public ShapeAppearanceDrawable mutate() {
		state = new ShapeState(state);
		return this;
	}

	@Override
	public void draw(Canvas canvas) {
		if(state.visible) {
			state.shape.draw(canvas);
		}
	}

	@Override
	public Drawable.ConstantState getConstantState() {
		return state;
	}

	@Override
	public int getOpacity() {
		return state.shape.getOpacity();
	}

	@Override
	public boolean isStateful() {
		// Returning true makes the framework call onStateChange, which drives visibility.
		return true;
	}

	@Override
	protected void onBoundsChange(Rect bounds) {
		super.onBoundsChange(bounds);
		state.shape.setBounds(bounds);
	}

	@Override
	protected boolean onStateChange(int[] state) {
		boolean result = super.onStateChange(state);
		if(this.state.shape.setState(state)) {
			result = true;
		}
		boolean newVisible = ShapeStates.isVisible(state);
		if(this.state.visible != newVisible) {
			this.state.visible = newVisible;
			result = true;
		}
		return result;
	}

	@Override
	public void setAlpha(int alpha) {
		state.shape.setAlpha(alpha);
	}

	@Override
	public void setColorFilter(ColorFilter filter) {
		state.shape.setColorFilter(filter);
	}

	@Override
	public void setShapeAppearanceModel(ShapeAppearanceModel model) {
		state.shape.setShapeAppearanceModel(model);
	}

	@Override
	public void setTint(int color) {
		state.shape.setTint(color);
	}

	@Override
	public void setTintList(ColorStateList tint) {
		state.shape.setTintList(tint);
	}

	@Override
	public void setTintMode(PorterDuff.Mode tintMode) {
		state.shape.setTintMode(tintMode);
	}

	/**
	 * Holds the wrapped shape and the visibility flag shared by drawables made from this state;
	 * visible starts false, so nothing is drawn until a state change marks it visible.
	 */
	static final class ShapeState extends Drawable.ConstantState {

		MaterialShapeDrawable shape;
		boolean visible;

		public ShapeState(MaterialShapeDrawable shape) {
			this.shape = shape;
			this.visible = false;
		}

		/**
		 * Copies through the shape's constant state so that the new drawable owns a separate
		 * shape. The cast needs that state to produce a MaterialShapeDrawable.
		 */
		@SuppressWarnings("ConstantConditions")
		public ShapeState(ShapeState orig) {
			this.shape = (MaterialShapeDrawable) orig.shape.getConstantState().newDrawable();
			this.visible = orig.visible;
		}

		@Override
		public ShapeAppearanceDrawable newDrawable() {
			return new ShapeAppearanceDrawable(new ShapeState(this));
		}

		@Override
		public int getChangingConfigurations() {
			return 0;
		}
	}

	public ShapeAppearanceDrawable(ShapeAppearanceModel model) {
		this(new ShapeState(new MaterialShapeDrawable(model)));
	}

	private ShapeAppearanceDrawable(ShapeState state) {
		this.state = state;
	}

}
