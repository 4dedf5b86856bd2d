/*
 * Supplies a fixed 50 by 50 node whose views are rebuilt from scratch on every getViews call. Each
 * call reads the current grid-mode progress, pairs the column points with the square's corners by
 * index, blends each pair, and places one circle view per result. Each circle gets its own child
 * context, named after its index.
 */
package app.animation.model;

import kotlin.collections.CollectionsKt;
import app.ui.model.event.ContextBinder;
import app.ui.model.event.GColor;
import app.ui.model.event.GContext;
import app.ui.model.event.Size;
import app.ui.model.event.ViewListProvider;
import com.brirolia.mindly.crossplatform.generated.CircleDef;
import com.brirolia.mindly.library.GArrayList;
import com.brirolia.mindly.library.generated.GPoint;
import com.brirolia.mindly.library.generated.GView;
import kotlin.Pair;
import app.view.compat.ViewCompatHelpers;

import java.util.ArrayList;
import java.util.List;

/**
 * Four circles placed between points on a vertical line and the corners of a square, as
 * def.gridModeProgress moves through lerp.
 */
public final class CircleGroupNode implements ViewListProvider {
   public final GridSwitchDef def;
   public final GContext layout;
   public final Size size;

   public CircleGroupNode(ContextBinder node, GridSwitchDef def) {
      this.layout = ViewCompatHelpers.bindContext(node);
      this.def = def;
      this.size = new Size(50.0D, 50.0D);
   }

   @Override
   public GContext getContext() {
      return this.layout;
   }

   @Override
   public GArrayList<GView> getViews() {
      // All four circles share this one fixed color.
      GColor color = new GColor(0.34509803921568627D, 0.35294117647058826D, 0.35294117647058826D, 1.0D);
      // These unit corners are scaled by 3, which makes the square's end positions (±3, ±3).
      GPoint[] corners = new GPoint[4];
      corners[0] = new GPoint(-1.0D, -1.0D);
      corners[1] = new GPoint(1.0D, -1.0D);
      corners[2] = new GPoint(-1.0D, 1.0D);
      corners[3] = new GPoint(1.0D, 1.0D);
      List cornerList = java.util.Arrays.asList(corners);
      Iterable cornerItems = new GArrayList<>(cornerList).items;
      int cornerCapacity = CollectionsKt.collectionSizeOrDefault(cornerItems, 10);
      ArrayList scaledCorners = new ArrayList<>(cornerCapacity);
      for (GPoint corner : (Iterable<GPoint>)cornerItems) {
         scaledCorners.add(new GPoint(corner.x * 3.0D, corner.y * 3.0D));
      }

      GArrayList endPoints = new GArrayList<>(scaledCorners);
      // The column points sit 2 apart on x = 0 and become (0, -9), (0, -3), (0, 3) and (0, 9)
      // after scaling, so the column is three times as tall as the square.
      List lineList = java.util.Arrays.asList(new GPoint[]{new GPoint(0.0D, -3.0D), new GPoint(0.0D, -1.0D), new GPoint(0.0D, 1.0D), new GPoint(0.0D, 3.0D)});
      Iterable lineItems = new GArrayList<>(lineList).items;
      int lineCapacity = CollectionsKt.collectionSizeOrDefault(lineItems, 10);
      ArrayList scaledLine = new ArrayList<>(lineCapacity);
      for (GPoint linePoint : (Iterable<GPoint>)lineItems) {
         scaledLine.add(new GPoint(linePoint.x * 3.0D, linePoint.y * 3.0D));
      }

      GArrayList startPoints = new GArrayList<>(scaledLine);
      // Pairs are formed by index up to the shorter list; both lists hold four points, so four
      // circles are drawn, and column point i always moves toward corner i, for example (0, -9)
      // toward (-3, -3).
      int count = Math.min(startPoints.size(), endPoints.size());
      ArrayList pairs = new ArrayList<>();
      for (int index = 0; index < count; ++index) {
         pairs.add(new Pair<>(startPoints.get(index), endPoints.get(index)));
      }

      Iterable pairItems = new GArrayList<>(pairs).items;
      int pairCapacity = CollectionsKt.collectionSizeOrDefault(pairItems, 10);
      ArrayList positions = new ArrayList<>(pairCapacity);
      for (Pair pair : (Iterable<Pair>)pairItems) {
         // The blend is evaluated at the progress current at call time, so the views match the def
         // only as of this call.
         positions.add(PointMath.Companion.lerp((GPoint)pair.getFirst(), (GPoint)pair.getSecond(), this.def.getGridModeProgress()));
      }

      GArrayList points = new GArrayList<>(positions);
      ArrayList views = new ArrayList<>();
      int pointCount = points.items.size();
      for (int index = 0; index < pointCount; ++index) {
         GPoint point = (GPoint)points.items.get(index);
         // The child keys run from circle-0 to circle-3 and follow the list order, so each
         // position gets the same key on every call.
         ContextBinder child = this.layout.child("circle-" + index);
         CircleDef circle = new CircleDef(2.0D, color);
         GView view = ViewCompatHelpers.toGView(new CircleLayout(child, circle));
         // Points are measured from the centre of size rather than its corner, which keeps the
         // pattern centred in the node.
         view.setOffset(this.size.getCenter().plus(point));
         views.add(view);
      }

      return new GArrayList<>(views);
   }

   @Override
   public Size getSize() {
      return this.size;
   }
}
