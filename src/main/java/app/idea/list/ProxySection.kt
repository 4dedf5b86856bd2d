package app.idea.list

import android.util.JsonReader
import android.util.JsonWriter

/**
 * A section of the idea list, with its identifier and title.
 * */
class ProxySection(@JvmField var identifier: String, @JvmField var title: String?) {

	/**
	 * Only the identifier is printed; the title is left out.
	 */
	override fun toString(): String {
		return "{identifier=[" + identifier + "]}"
	}

	/** The index's section entry: {"identifier", "title"}; a null title is left out. */
	fun writeTo(writer: JsonWriter) {
		writer.beginObject()
		writer.name("identifier").value(identifier)
		if (title != null) writer.name("title").value(title)
		writer.endObject()
	}

	companion object {
		val TYPE_NAME = "ProxySection"

		/** Keys match ignoring case and unknown ones are skipped; sections hold no URL, so the scheme is unused. */
		fun readFrom(reader: JsonReader, appURIScheme: String): ProxySection {
			val section = ProxySection("", null)
			reader.beginObject()
			while (reader.hasNext()) {
				val name = reader.nextName()
				if (name.equals("identifier", true)) section.identifier = reader.nextString()
				else if (name.equals("title", true)) section.title = reader.nextString()
				else reader.skipValue()
			}
			reader.endObject()
			return section
		}
	}
}
