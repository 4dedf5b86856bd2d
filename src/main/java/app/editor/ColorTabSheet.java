/*
 * Tab for picking an idea's color and how its children are recolored, editing a shared
 * ThemeSelection in place. It stacks an optional preview wheel, a theme-type selector, a palette
 * selector and a ColorMatrixView, and listens to all three controls. activateTab binds the
 * selection and builds the buttons. A palette choice swaps the grid shown, a color tap writes
 * selection.selectedColor, and a theme-type choice sets didRecolor and themeType and redraws the
 * preview. saveState and activateTab pass the palette index and the child-theme flag through a
 * Bundle.
 */
package app.editor;

import android.os.Bundle;

import app.common.Logger2;
import app.model.ColorGrid;
import app.model.ColorTheme;
import app.model.ColorVariation;
import app.model.ThemeColor;
import app.ui.Settings2;
import app.text.Strings;

public class ColorTabSheet extends TabSheet implements HorizontalSelector.SelectionListener, ColorMatrixView.Delegate {

    private static final String LOG_SOURCE_NAME = "ColorTabSheet";

    /**
     * Mutated directly by every handler, so activateTab must run before any selection event
     * arrives.
     */
    public ThemeSelection selection;

	public IdeaColorWheelView previewView;
	public HorizontalSelector themeTypeSelector;
	public HorizontalSelector paletteSelector;
	public ColorMatrixView colorMatrix;
    /**
     * While this is false and no recolor is set, the theme-type selector shows a single button;
     * pressing it sets this to true.
     */
    public boolean childThemeDefined;
    /**
     * Restored when "No change" is picked, undoing a recolor choice made during this activation.
     */
    public ColorVariation previousThemeType;

	public ColorTabSheet(){
		Logger2.buffer.logLine(LOG_SOURCE_NAME, ">>ColorTabSheet created");
		setBackgroundColor(0xFFFFFFFF);

		// The preview wheel is left out in phone landscape, so every use of previewView checks it
		// for null.
		if(!Settings2.isPhoneLandscape()){
			previewView = new IdeaColorWheelView();
			addView(previewView);
		}

		themeTypeSelector = new HorizontalSelector();
		themeTypeSelector.setDelegate(this);
		addView(themeTypeSelector);

		paletteSelector = new HorizontalSelector();
		paletteSelector.setDelegate(this);
		addView(paletteSelector);

		colorMatrix = new ColorMatrixView();
        colorMatrix.setDelegate(this);
		addView(colorMatrix);
	}

    @Override
    public void onColorSelected(ThemeColor color) {
        Logger2.buffer.logLine(LOG_SOURCE_NAME, ">>handleColorSelection in " + LOG_SOURCE_NAME);
        this.selection.selectedColor = color;
        refreshColorViews();
        updateThemePreview();
    }

    @Override
	public void activateTab(ThemeSelection selection, boolean createRequested, Bundle savedInstanceState) {
        Logger2.buffer.logLine(LOG_SOURCE_NAME, Strings.startMessage(">>activate in " + LOG_SOURCE_NAME + " (selectedColor=").append(selection.selectedColor).append(")").toString());
        this.selection = selection;

        // The child theme flag survives when the tab is shown again; on the tab's first activation
        // (createRequested) it resets to false. Saved state below can override either case.
        childThemeDefined = !createRequested && childThemeDefined;

        // Captured before any handler changes themeType, so "No change" can restore it.
        previousThemeType = selection.themeType;
		if(savedInstanceState != null){
			// Uses the same key that saveState writes; when the key is absent, the value computed
			// above stays.
			childThemeDefined = savedInstanceState.getBoolean("mUserHasClickedOnChildThemeDefinition", childThemeDefined);
        }
		
		if(previewView != null){
			previewView.setText(selection.titleText);
		}

		refreshColorViews();
		updateThemePreview();

        // Runs after childThemeDefined has its final value, since that flag decides whether one
        // button or three are shown.
        updateThemeSelector();

		paletteSelector.clearButtons();
        paletteSelector.addButton(Settings2.localize("ColorPalette.MindlyClassics", "Mindly Classics"));
        paletteSelector.addButton(Settings2.localize("ColorPalette.BrightColors", "Bright Colors"));

		// Index 1 means the bright grid holds a color with this name, otherwise 0. The order must
		// match the buttons added above and the 0 = standard mapping in selectColorMatrix and
		// refreshColorGrid.
		int selectedPalette = 0;
		if(ColorTheme.getBrightGrid().findByName(this.selection.selectedColor.name) != null){
			selectedPalette = 1;
		}
		paletteSelector.selectButton(selectedPalette);
		// Also sets or clears the matrix highlight for the chosen grid.
		refreshColorGrid(selectedPalette);

		if(savedInstanceState != null){
			// HorizontalSelector clamps the restored index to the two palette buttons. The grid
			// then follows that index, and the matrix's selected color is not changed.
			paletteSelector.restoreInstanceState(savedInstanceState.getBundle("mOwnThemeSelector"));
            selectColorMatrix(paletteSelector.selectedIndex);
		}
	}

	@Override
	public Bundle saveState(){
        // Keys must match the ones read back in activateTab.
        Bundle retVal = new Bundle();
		retVal.putBundle("mOwnThemeSelector", paletteSelector.saveInstanceState());
		retVal.putBoolean("mUserHasClickedOnChildThemeDefinition", childThemeDefined);
		return retVal;
	}

	@Override
	public void deactivateTab(){
        Logger2.buffer.logLine(LOG_SOURCE_NAME, ">>deactivate in " + LOG_SOURCE_NAME);
	}

    /**
     * Index 0 picks the standard grid and any other value the bright grid. The selected color is
     * untouched, so it stays highlighted only if its name occurs in the new grid.
     */
    public final void selectColorMatrix(int index) {
        Logger2.buffer.logLine(LOG_SOURCE_NAME, Strings.formatMessage(">>didSelectColorMatrix in " + LOG_SOURCE_NAME + " (with idx=", index, ")"));
        ColorGrid grid = null;
        if(index == 0){
            grid = ColorTheme.getStandardGrid();
        }
        else {
            grid = ColorTheme.getBrightGrid();
        }
        colorMatrix.setColorGrid(grid);
    }

	/**
	 * Same index mapping as selectColorMatrix, but it also clears the highlight when the selected
	 * color is not in the chosen grid.
	 */
	public void refreshColorGrid(int variation){
		ColorGrid grid = (variation == 0) ? ColorTheme.getStandardGrid() : ColorTheme.getBrightGrid();
		colorMatrix.setColorGrid(grid);
		if(this.selection.selectedColor != null && grid.findByName(this.selection.selectedColor.name) != null){
			colorMatrix.setSelectedColor(this.selection.selectedColor);
		}
        else{
			colorMatrix.setSelectedColor(null);
		}
	}

	/**
	 * Button indices 0, 1 and 2 mean no change, varying and same color, and onSelection relies on
	 * that order. clearButtons and the first addButton leave index 0 selected, so a recolor with
	 * any type other than SameColor or VaryingColors shows "No change".
	 */
	public void updateThemeSelector() {
		themeTypeSelector.clearButtons();
		if(childThemeDefined || this.selection.didRecolor){
			themeTypeSelector.addButton(Settings2.localize("ThemeOption.NoChange", "No change"));
			themeTypeSelector.addButton(Settings2.localize("ThemeOption.Varying", "Varying"));
			themeTypeSelector.addButton(Settings2.localize("ThemeOption.SameColor", "Same color"));

			if(this.selection.didRecolor){
				if(this.selection.themeType == ColorVariation.SameColor)
					themeTypeSelector.selectButton(2);
                else if(this.selection.themeType == ColorVariation.VaryingColors)
					themeTypeSelector.selectButton(1);
			}
            else{
				themeTypeSelector.selectButton(0);
			}
		}
        else{
			// With this single button, HorizontalSelector reports index 0, which onSelection tells
			// apart by the button count.
			themeTypeSelector.addButton(Settings2.localize("ChildThemeButton:Title", "Define child theme"));
		}
	}

	/**
	 * SameColor previews a theme named "same" made of seven copies of the selected color.
	 * VaryingColors previews the color's own theme, and an unrecolored selection clears the
	 * preview theme.
	 */
	public void updateThemePreview(){
		if(previewView != null){
			if(this.selection.didRecolor){
				if(this.selection.themeType == ColorVariation.SameColor){
					final ThemeColor tempSame = this.selection.selectedColor;
					ColorTheme ct = new ColorTheme("same");
					for(int i = 0; i < 7; ++i){
						ct.colors.add(tempSame);
					}
					previewView.setTheme(ct);
				}
				else{
					previewView.setTheme(this.selection.selectedColor.theme);
				}
			}
            else{
				previewView.setTheme(null);
			}
		}
	}

	/**
	 * Dereferences selection.selectedColor, so the color must be non-null. The grid is the bright
	 * one when it holds a color with this name, otherwise the standard one.
	 */
	public void refreshColorViews(){
		if(previewView != null){
			previewView.setColor(selection.selectedColor);
		}
		colorMatrix.setSelectedColor(selection.selectedColor);
		if(ColorTheme.getBrightGrid().findByName(selection.selectedColor.name) != null){
			colorMatrix.setColorGrid(ColorTheme.getBrightGrid());
		}
        else{
			colorMatrix.setColorGrid(ColorTheme.getStandardGrid());
		}
	}

	@Override
	public void onSelection(HorizontalSelector obj, int index){
        Logger2.buffer.logLine(LOG_SOURCE_NAME, ">>handleSelection in " + LOG_SOURCE_NAME);
        if(obj == paletteSelector){
            selectColorMatrix(index);
		}
        else{
            Logger2.buffer.logLine(LOG_SOURCE_NAME, ">>didSelectColorThemeType in " + LOG_SOURCE_NAME);
			if(index == 0){
                // Index 0 is either "No change" when three buttons are shown or the lone "Define
                // child theme" button; the button count tells them apart.
                if(themeTypeSelector.getButtonCount() > 1) {
                    // Revert to the theme type the tab was activated with
                    this.selection.didRecolor = false;
                    this.selection.themeType = previousThemeType;
                }
                else {
                    // Reached only while didRecolor is false, so the rebuilt selector shows three
                    // buttons with "No change" selected.
                    childThemeDefined = true;
                    updateThemeSelector();
                }
			}
            else if(index == 2){
				this.selection.didRecolor = true;
				this.selection.themeType = ColorVariation.SameColor;
			}
            else if(index == 1){
				this.selection.didRecolor = true;
				this.selection.themeType = ColorVariation.VaryingColors;
			}
            else{
				Logger2.logError(LOG_SOURCE_NAME, "LOGIC ERROR: Unknown element index = " + index);
			}
			// Runs for every theme-type branch, including the revert and the unknown index.
			updateThemePreview();
		}
	}

	@Override
	public void onMeasure(int widthMeasureSpec, int heightMeasureSpec){
		int w = 1000;	// arbitrary default
		if(MeasureSpec.getMode(widthMeasureSpec) != MeasureSpec.UNSPECIFIED){
			w = MeasureSpec.getSize(widthMeasureSpec);
		}
		int h = 1000;	// arbitrary default
		if(MeasureSpec.getMode(heightMeasureSpec) != MeasureSpec.UNSPECIFIED){
			h = MeasureSpec.getSize(heightMeasureSpec);
		}

		int margin = Settings2.dpToPxScaled(15);

		if(previewView != null){
			int spacing = Settings2.dpToPxScaled(12);

			colorMatrix.setPadding(margin, 0, margin, 0);

			measureChild(paletteSelector, w-(2*margin), 0);
			measureChild(themeTypeSelector, w-(2*margin), 0);

			int md = colorMatrix.getMinHeight();
			// Matrix height is the average of the space left over and its minimum height. For
			// example, h=1200, selectors 60 each, preview minimum 400, spacing 30 and md=325 give
			// (1200-550+325)/2 = 487.
			measureChild(colorMatrix, w, (h-(themeTypeSelector.getMeasuredHeight()+paletteSelector.getMeasuredHeight()+previewView.getMinHeight()+spacing)+md)/2);

			// Laid out bottom-up: the theme selector sits spacing above the bottom, the matrix
			// sits on top of it, and the palette selector sits on top of the matrix.
			setBottomLeftPosition(themeTypeSelector, margin, h-spacing);
			setBottomLeftPosition(colorMatrix, 0, getChildTop(themeTypeSelector));
			setBottomLeftPosition(paletteSelector, margin, getChildTop(colorMatrix));

			// The preview is centered in whatever height is left above the palette selector.
			int remainingHeight = getChildTop(paletteSelector);
			measureChild(previewView, -w, -remainingHeight);
			setChildCenter(previewView, w/2, remainingHeight/2);
		}
        else{
			// Phone landscape: no preview view

			int spacing = Settings2.dpToPxScaled(12);

			measureChild(paletteSelector, w-(2*margin), 0);
			measureChild(themeTypeSelector, w-(2*margin), 0);

			// Top-down layout that aims for a matrix 140dp high. When h cannot fit that, the gaps
			// shrink from 12dp to 8dp. The matrix then gets totalHeight minus the new
			// usedMinHeight, about 140dp + 8dp. Otherwise the matrix takes all of h that the
			// selectors and gaps do not use.
			int usedMinHeight = spacing + paletteSelector.getMeasuredHeight() + spacing + themeTypeSelector.getMeasuredHeight();
			int idealHeight = Settings2.dpToPxScaled(140);
			int totalHeight = usedMinHeight+idealHeight;
			if(h < totalHeight){
				spacing = Settings2.dpToPxScaled(8);
				usedMinHeight = spacing + paletteSelector.getMeasuredHeight() + spacing + themeTypeSelector.getMeasuredHeight();
			}
            else{
				totalHeight = h;
			}

			colorMatrix.setPadding(margin, 0, margin, 0);
			measureChild(colorMatrix, w, totalHeight-usedMinHeight);

			setChildPosition(paletteSelector, margin, spacing);
			setChildPosition(colorMatrix, 0, getChildBottom(paletteSelector));
			setChildPosition(themeTypeSelector, margin, getChildBottom(colorMatrix));
		}
		setMeasuredDimension(w, h);
	}
}
