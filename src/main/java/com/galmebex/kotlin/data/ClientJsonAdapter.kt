/*
 * Reads and writes Client as a JSON object with sixteen snake_case keys, such as cid and
 * display_name, mapped to Client's camelCase properties. fromJson reads each known key into a
 * local, clears that key's bit in a mask and skips unknown keys. If all sixteen keys were present,
 * it calls the Client constructor directly. Otherwise it uses reflection to call the constructor
 * Kotlin provides for default arguments, passing the mask so that absent keys take their declared
 * defaults. toJson writes all sixteen keys. Nested values go through list and object adapters that
 * are fetched from Moshi once.
 */
package com.galmebex.kotlin.data

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types
import com.squareup.moshi.internal.Util
import com.galmebex.jinfm.model.Category
import java.lang.reflect.Constructor

class ClientJsonAdapter(
  moshi: Moshi
) : JsonAdapter<Client>() {
  /**
   * Each key's position here is both its selectName index and its bit in mask0: id is bit 0, cid
   * is bit 1, and so on up to credentials at bit 15.
   */
  private val options: JsonReader.Options = JsonReader.Options.of("id", "cid", "display_name",
      "description", "client_category_id", "category_enable", "introduction", "single_auth_time",
      "logo", "website_title", "website", "client_category", "banners", "categories", "blocks",
      "credentials")

  private val intAdapter: JsonAdapter<Int> = moshi.adapter(Int::class.javaPrimitiveType,
      emptySet(), "id")

  /**
   * Shared by cid, display_name and description, the three non-null string keys.
   */
  private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java,
      emptySet(), "clientId")

  /**
   * Shared by client_category_id and single_auth_time, and it accepts JSON null.
   */
  private val nullableIntAdapter: JsonAdapter<Int?> = moshi.adapter(Int::class.javaObjectType,
      emptySet(), "clientCategoryId")

  private val nullableBooleanAdapter: JsonAdapter<Boolean?> = moshi.adapter(Boolean::class.javaObjectType,
      emptySet(), "categoryEnable")

  private val nullableStringAdapter: JsonAdapter<String?> = moshi.adapter(String::class.java,
      emptySet(), "introduction")

  private val clientCategoryAdapter: JsonAdapter<ClientCategory> =
      moshi.adapter(ClientCategory::class.java, emptySet(), "clientCategory")

  /**
   * Types.newParameterizedType builds List<Banner> as a runtime type so that Moshi can resolve an
   * adapter for the element class. The three list adapters below are built the same way.
   */
  private val bannersAdapter: JsonAdapter<List<Banner>> = moshi.adapter(Types.newParameterizedType(List::class.java,
      Banner::class.java), emptySet(), "banners")

  private val categoriesAdapter: JsonAdapter<List<Category>> =
      moshi.adapter(Types.newParameterizedType(List::class.java, Category::class.java),
      emptySet(), "categories")

  private val blocksAdapter: JsonAdapter<List<Block>> =
      moshi.adapter(Types.newParameterizedType(List::class.java, Block::class.java),
      emptySet(), "blocks")

  private val credentialsAdapter: JsonAdapter<List<ClientCredentials>> =
      moshi.adapter(Types.newParameterizedType(List::class.java, ClientCredentials::class.java),
      emptySet(), "credentials")

  @Volatile
  private var constructorCache: Constructor<Client>? = null

  override fun fromJson(reader: JsonReader): Client {
    // id starts at 0 because it is a primitive int. When the id bit stays set, this value is
    // ignored and the default applies.
    var id = 0
    var cid: String? = null
    var display_name: String? = null
    var description: String? = null
    var client_category_id: Int? = null
    var category_enable: Boolean? = null
    var introduction: String? = null
    var single_auth_time: Int? = null
    var logo: String? = null
    var website_title: String? = null
    var website: String? = null
    var client_category: ClientCategory? = null
    var banners: List<Banner>? = null
    var categories: List<Category>? = null
    var blocks: List<Block>? = null
    var credentials: List<ClientCredentials>? = null
    // All 32 bits start set, which means every parameter uses its default until its key is read.
    var mask0 = -1
    reader.beginObject()
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        0 -> {
          id = intAdapter.fromJson(reader) ?: throw Util.unexpectedNull("id", "id", reader)
          // Clearing bit 0 records that id came from JSON. Each branch below clears its own bit
          // the same way.
          mask0 = mask0 and 0xfffffffe.toInt()
        }
        1 -> {
          cid = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("clientId", "cid",
              reader)
          mask0 = mask0 and 0xfffffffd.toInt()
        }
        2 -> {
          display_name = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("displayName",
              "display_name", reader)
          mask0 = mask0 and 0xfffffffb.toInt()
        }
        3 -> {
          description = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("description",
              "description", reader)
          mask0 = mask0 and 0xfffffff7.toInt()
        }
        4 -> {
          // An explicit JSON null still clears the bit, so the property becomes null rather than
          // its default.
          client_category_id = nullableIntAdapter.fromJson(reader)
          mask0 = mask0 and 0xffffffef.toInt()
        }
        5 -> {
          category_enable = nullableBooleanAdapter.fromJson(reader)
          mask0 = mask0 and 0xffffffdf.toInt()
        }
        6 -> {
          introduction = nullableStringAdapter.fromJson(reader)
          mask0 = mask0 and 0xffffffbf.toInt()
        }
        7 -> {
          single_auth_time = nullableIntAdapter.fromJson(reader)
          mask0 = mask0 and 0xffffff7f.toInt()
        }
        8 -> {
          logo = nullableStringAdapter.fromJson(reader)
          mask0 = mask0 and 0xfffffeff.toInt()
        }
        9 -> {
          website_title = nullableStringAdapter.fromJson(reader)
          mask0 = mask0 and 0xfffffdff.toInt()
        }
        10 -> {
          website = nullableStringAdapter.fromJson(reader)
          mask0 = mask0 and 0xfffffbff.toInt()
        }
        11 -> {
          client_category = clientCategoryAdapter.fromJson(reader)
          mask0 = mask0 and 0xfffff7ff.toInt()
        }
        12 -> {
          banners = bannersAdapter.fromJson(reader)
          mask0 = mask0 and 0xffffefff.toInt()
        }
        13 -> {
          categories = categoriesAdapter.fromJson(reader)
          mask0 = mask0 and 0xffffdfff.toInt()
        }
        14 -> {
          blocks = blocksAdapter.fromJson(reader)
          mask0 = mask0 and 0xffffbfff.toInt()
        }
        15 -> {
          credentials = credentialsAdapter.fromJson(reader)
          mask0 = mask0 and 0xffff7fff.toInt()
        }
        -1 -> {
          // Unknown name, skip it.
          reader.skipName()
          reader.skipValue()
        }
      }
    }
    reader.endObject()
    // Clearing all sixteen low bits leaves exactly 0xffff0000, which means every key was present
    // and no default is needed. For example, a body with only id and cid gives -1 with bits 0 and
    // 1 cleared, which is 0xfffffffc, so the else branch runs.
    if (mask0 == 0xffff0000.toInt()) {
      // The !! calls cannot fail here, because each of these keys was present and its branch
      // rejects JSON null.
      return Client(
          id = id,
          clientId = cid!!,
          displayName = display_name!!,
          description = description!!,
          clientCategoryId = client_category_id,
          categoryEnable = category_enable,
          introduction = introduction,
          singleAuthTime = single_auth_time,
          logo = logo,
          websiteTitle = website_title,
          website = website,
          clientCategory = client_category,
          banners = banners,
          categories = categories,
          blocks = blocks,
          credentials = credentials
      )
    } else {
      // The parameter list follows the sixteen properties in order, then adds the int mask and the
      // marker type, which together pick out the default-arguments constructor.
      @Suppress("UNCHECKED_CAST")
      val constructorCache = this.constructorCache ?: Client::class.java.getDeclaredConstructor(
          Int::class.javaPrimitiveType,
          String::class.java,
          String::class.java,
          String::class.java,
          Int::class.javaObjectType,
          Boolean::class.javaObjectType,
          String::class.java,
          Int::class.javaObjectType,
          String::class.java,
          String::class.java,
          String::class.java,
          ClientCategory::class.java,
          List::class.java,
          List::class.java,
          List::class.java,
          List::class.java,
          Int::class.javaPrimitiveType,
          Util.DEFAULT_CONSTRUCTOR_MARKER).also { this.constructorCache = it }
      // Locals for absent keys are passed as null or 0, but the mask tells the constructor to
      // replace them with defaults. The trailing null fills the marker slot.
      @Suppress("RedundantExplicitNullCheck")
      return constructorCache.newInstance(
          id,
          cid,
          display_name,
          description,
          client_category_id,
          category_enable,
          introduction,
          single_auth_time,
          logo,
          website_title,
          website,
          client_category,
          banners,
          categories,
          blocks,
          credentials,
          mask0,
          null
      )
    }
  }

  override fun toJson(writer: JsonWriter, value: Client?) {
    // Only a non-null Client can be written here. Callers whose value may be null wrap the adapter
    // with nullSafe, as the message says.
    if (value == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    // All sixteen keys are written in options order, whichever of them were present when the
    // object was read.
    writer.beginObject()
    writer.name("id")
    intAdapter.toJson(writer, value.id)
    writer.name("cid")
    stringAdapter.toJson(writer, value.clientId)
    writer.name("display_name")
    stringAdapter.toJson(writer, value.displayName)
    writer.name("description")
    stringAdapter.toJson(writer, value.description)
    writer.name("client_category_id")
    nullableIntAdapter.toJson(writer, value.clientCategoryId)
    writer.name("category_enable")
    nullableBooleanAdapter.toJson(writer, value.categoryEnable)
    writer.name("introduction")
    nullableStringAdapter.toJson(writer, value.introduction)
    writer.name("single_auth_time")
    nullableIntAdapter.toJson(writer, value.singleAuthTime)
    writer.name("logo")
    nullableStringAdapter.toJson(writer, value.logo)
    writer.name("website_title")
    nullableStringAdapter.toJson(writer, value.websiteTitle)
    writer.name("website")
    nullableStringAdapter.toJson(writer, value.website)
    writer.name("client_category")
    clientCategoryAdapter.toJson(writer, value.clientCategory)
    writer.name("banners")
    bannersAdapter.toJson(writer, value.banners)
    writer.name("categories")
    categoriesAdapter.toJson(writer, value.categories)
    writer.name("blocks")
    blocksAdapter.toJson(writer, value.blocks)
    writer.name("credentials")
    credentialsAdapter.toJson(writer, value.credentials)
    writer.endObject()
  }

  /**
   * Capacity 28 equals the length of the built text: 21 + 6 + 1 characters.
   */
  override fun toString(): String = buildString(28) {
      append("GeneratedJsonAdapter(").append("Client").append(')') }
}
