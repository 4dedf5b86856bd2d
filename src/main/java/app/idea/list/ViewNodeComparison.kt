package app.idea.list

import app.observe.DoubleComparator
import com.brirolia.mindly.library.generated.GViewNode

class ViewNodeComparison {
	companion object {
		/**
		 * A missing earlier node counts as moved. Otherwise the node counts as moved when its
		 * offset differs beyond a tolerance of 0.01.
		 */
		fun isPositionChanged(nodeA: GViewNode?, nodeB: GViewNode) : Boolean {
			return nodeA == null || !xyEqualTo(nodeA, nodeB, 0.01)
		}

		/** A missing earlier node counts as resized; otherwise the frame's width or height differs. */
		fun hasSizeChanged(nodeA: GViewNode?, nodeB: GViewNode): Boolean {
			return nodeA == null || nodeA.view.frame != nodeB.view.frame
		}

		/**
		 * Compares the two nodes' view offsets, not their frames.
		 */
		private fun xyEqualTo(nodeA: GViewNode, nodeB: GViewNode, epsilon: Double) : Boolean {
			val positionA = nodeA.view.offset
			val positionB = nodeB.view.offset
			// Both coordinates must be within tolerance, so a shift on either axis alone counts as
			// a move.
			return DoubleComparator.nearlyEqual(positionA.xCoord, positionB.xCoord, epsilon) &&
					DoubleComparator.nearlyEqual(positionA.yCoord, positionB.yCoord, epsilon)
		}
	}
}
