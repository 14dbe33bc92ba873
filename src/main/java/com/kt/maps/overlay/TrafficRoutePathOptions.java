/*
 * Collects settings for a traffic route path, which TrafficRoutePath.setOptions reads back. Most
 * settings are boxed fields left null until a fluent setter runs; isXSet checks for null, and most
 * getters go through LangUtil.checkSet with the field's name. Links build up across addLink and
 * addLinks calls in a list created on the first add. The colour mode has no set flag and starts at
 * Traffic, so it is always applied.
 */
package com.kt.maps.overlay;

import androidx.annotation.ColorInt;
import androidx.annotation.IntRange;

import com.kt.geom.model.Coord;
import com.kt.geom.model.UTMK;
import com.kt.maps.model.ResourceDescriptor;
import com.kt.maps.util.LangUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class TrafficRoutePathOptions extends OverlayOptions {

    /**
     * Calls only ever append to this list, so duplicates are kept in order and nothing removes
     * links once they are added.
     */
    private List<TrafficRouteLink> links;
    /**
     * Boxed types let null stand for "not set", which is what each isXSet method checks.
     */
    private Double bufferWidth;
    /**
     * The annotation allows 0, but TrafficRoutePath.setStrokeWidth throws for widths below 1.
     */
    @IntRange(from = 0)
    private Integer strokeWidth;
    @ColorInt
    private Integer strokeColor;
    @ColorInt
    private Integer passedStrokeColor;
    @ColorInt
    private Integer passedFillColor;
    @ColorInt
    private Integer disabledColor;
    @ColorInt
    private Integer normalColor;
    private Integer startIndex;
    /**
     * Because this is non-null by default, setOptions always applies a mode; Traffic sends value
     * 1.
     */
    private TrafficRoutePathColorMode trafficRoutePathColorMode = TrafficRoutePathColorMode.Traffic; // 디폴트 값
    private UTMK splitCoord;
    private Boolean hasPeriodicImage;
    private ResourceDescriptor periodicImage;
    private Integer period;

    @Override
    public TrafficRoutePathOptions visible(boolean visible) {
        // Overridden only to return this subtype, so chained calls keep the route-specific
        // setters.
        super.visible(visible);
        return this;
    }

    public boolean isLinksSet() {
        return links != null;
    }

    public List<TrafficRouteLink> getLinks() {
        return links;
    }

    public TrafficRoutePathOptions addLink(TrafficRouteLink link) {
        // The list is created on the first add; for example, addLink(a) then addLinks(b, c) gives
        // [a, b, c].
        if (!isLinksSet())
            links = new ArrayList<>();
        links.add(link);
        return this;
    }

    public TrafficRoutePathOptions addLinks(TrafficRouteLink... links) {
        if (!isLinksSet())
            this.links = new ArrayList<>();
        // Even an empty varargs call creates the list, so isLinksSet becomes true and setOptions
        // will rebuild the path with zero links.
        Collections.addAll(this.links, links);
        return this;
    }

    public TrafficRoutePathOptions addLinks(List<TrafficRouteLink> links) {
        if (!isLinksSet())
            this.links = new ArrayList<>();
        // The list is created before addAll runs, so passing a null list throws
        // NullPointerException yet still leaves isLinksSet true.
        this.links.addAll(links);
        return this;
    }

    public boolean isBufferWidthSet() {
        return bufferWidth != null;
    }

    public double getBufferWidth() {
        // setOptions calls this only after isBufferWidthSet returns true.
        return LangUtil.checkSet(bufferWidth, "bufferWidth");
    }

    public TrafficRoutePathOptions bufferWidth(double bufferWidth) {
        // Any double is stored here; a value at or below 0 is rejected only later by
        // TrafficRoutePath.setBufferWidth.
        this.bufferWidth = bufferWidth;
        return this;
    }

    public boolean isStrokeWidthSet() {
        return strokeWidth != null;
    }

    public int getStrokeWidth() {
        return LangUtil.checkSet(strokeWidth, "strokeWidth");
    }

    public TrafficRoutePathOptions strokeWidth(int strokeWidth) {
        this.strokeWidth = strokeWidth;
        return this;
    }

    public boolean isStrokeColorSet() {
        return strokeColor != null;
    }

    public int getStrokeColor() {
        return LangUtil.checkSet(strokeColor, "strokeColor");
    }

    public TrafficRoutePathOptions strokeColor(int strokeColor) {
        this.strokeColor = strokeColor;
        return this;
    }

    public boolean isPassedStrokeColorSet() {
        return passedStrokeColor != null;
    }

    public int getPassedStrokeColor() {
        return LangUtil.checkSet(passedStrokeColor, "passedStrokeColor");
    }

    public TrafficRoutePathOptions passedStrokeColor(int passedStrokeColor) {
        this.passedStrokeColor = passedStrokeColor;
        return this;
    }

    public boolean isPassedFillColorSet() {
        return passedFillColor != null;
    }

    public int getPassedFillColor() {
        return LangUtil.checkSet(passedFillColor, "passedFillColor");
    }

    public TrafficRoutePathOptions passedFillColor(int passedFillColor) {
        this.passedFillColor = passedFillColor;
        return this;
    }

    public boolean isDisabledColorSet() {
        return disabledColor != null;
    }

    public TrafficRoutePathOptions disabledColor(int color) {
        disabledColor = color;
        return this;
    }

    /**
     * Returns the field without checkSet; calling this before disabledColor is set throws
     * NullPointerException from unboxing.
     */
    public int getDisabledColor() {
        return disabledColor;
    }

    public boolean isNormalColorSet() {
        return normalColor != null;
    }

    public TrafficRoutePathOptions normalColor(int color) {
        normalColor = color;
        return this;
    }

    public int getNormalColor() {
        // Unboxes directly like getDisabledColor, so check isNormalColorSet first.
        return normalColor;
    }

    public int getStartIndex() {
        // Unboxes directly, so call it only when isSetStartIndex is true.
        return startIndex;
    }

    public TrafficRoutePathOptions startIndex(int startIndex) {
        this.startIndex = startIndex;
        return this;
    }

    public boolean isSetStartIndex() {
        return startIndex != null;
    }

    public boolean isSplitCoordSet() {
        return splitCoord != null;
    }

    public Coord getSplitCoord() {
        return LangUtil.checkSet(splitCoord, "splitCoord");
    }

    public TrafficRoutePathOptions splitCoord(Coord splitCoord) {
        // Stored already converted to UTMK, so getSplitCoord returns a UTMK typed as Coord.
        this.splitCoord = UTMK.valueOf(splitCoord);
        return this;
    }

    public boolean isHasPeriodicImageSet() {
        return hasPeriodicImage != null;
    }

    public boolean getHasPeriodicImage() {
        return LangUtil.checkSet(hasPeriodicImage, "hasPeriodicImage");
    }

    public TrafficRoutePathOptions hasPeriodicImage(boolean hasPeriodicImage) {
        this.hasPeriodicImage = hasPeriodicImage;
        return this;
    }

    public boolean isPeriodicImageSet() {
        return periodicImage != null;
    }

    public ResourceDescriptor getPeriodicImage() {
        return LangUtil.checkSet(periodicImage, "periodicImage");
    }

    public TrafficRoutePathOptions periodicImage(ResourceDescriptor periodicImage) {
        this.periodicImage = periodicImage;
        return this;
    }

    public boolean isPeriodSet() {
        return period != null;
    }

    public int getPeriod() {
        return LangUtil.checkSet(period, "period");
    }

    public TrafficRoutePathOptions period(int period) {
        this.period = period;
        return this;
    }

    public TrafficRoutePathOptions trafficRoutePathColorMode(TrafficRoutePathColorMode mode){
        // A null mode is stored as given; setOptions then calls getModeValue on it, which throws
        // NullPointerException.
        trafficRoutePathColorMode = mode;
        return this;
    }

    public TrafficRoutePathColorMode getTrafficRoutePathColorMode() {
        return trafficRoutePathColorMode;
    }
}
