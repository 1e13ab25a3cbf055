/*
 * Converts between JSON objects and OrderItem with Moshi, mapping wire keys such as order_type,
 * is_discount, product and webOrderdetail onto OrderItem's property names. fromJson walks the
 * object's keys once, matches each against the options table by index, and decodes each value with
 * a delegate adapter obtained from the Moshi instance when the adapter is built; unknown keys are
 * skipped. Required properties are checked after the object closes. A bitmask records whether the
 * two defaulted parameters, discountStatus and invoices, appeared, and this picks between the
 * plain constructor and Kotlin's default-argument constructor, which is reached by reflection and
 * cached in constructorRef. toJson writes every property back under the same keys that fromJson
 * reads.
 */
package com.galmebex.kotlin.data

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

/**
 * The delegate adapters are resolved once here and reused for every read and write done by this
 * instance.
 */
class OrderItemJsonAdapter(
    moshi: Moshi
) : JsonAdapter<OrderItem>() {
    /**
     * Key order defines the index that selectName returns, and the when branches in fromJson are
     * numbered to match, so adding or reordering a key means renumbering those cases.
     */
    private val options: JsonReader.Options = JsonReader.Options.of("id", "order_type", "points",
        "is_discount", "retreatDate", "orderNumber", "statusCode", "created_at", "transactionId",
        "payment_type", "invoices", "product", "channel", "area", "coupon", "episodes",
        "webOrderdetail")

    /**
     * Shared by all three non-null String properties: id, orderNumber and createdAt.
     */
    private val idAdapter: JsonAdapter<String> = moshi.adapter(String::class.java, emptySet(), "id")

    /**
     * Also decodes and encodes points and statusCode.
     */
    private val orderTypeAdapter: JsonAdapter<Int> = moshi.adapter(kotlin.Int::class.java, emptySet(),
        "orderType")

    private val discountStatusAdapter: JsonAdapter<Boolean> = moshi.adapter(kotlin.Boolean::class.java,
        emptySet(), "discountStatus")

    /**
     * Reused for transactionId and invoices; none of these three values is null-checked, so a JSON
     * null is kept as null.
     */
    private val retreatDateAdapter: JsonAdapter<String> = moshi.adapter(String::class.java,
        emptySet(), "retreatDate")

    /**
     * Uses the boxed Integer type because paymentType is nullable, matching the
     * Int::class.javaObjectType slot in the reflected constructor signature.
     */
    private val paymentTypeAdapter: JsonAdapter<Int?> = moshi.adapter(Int::class.javaObjectType, emptySet(),
        "paymentType")

    private val orderProductAdapter: JsonAdapter<OrderProduct> = moshi.adapter(OrderProduct::class.java,
        emptySet(), "orderProduct")

    private val orderChannelAdapter: JsonAdapter<OrderChannel> = moshi.adapter(OrderChannel::class.java,
        emptySet(), "orderChannel")

    private val orderAreaAdapter: JsonAdapter<OrderArea> = moshi.adapter(OrderArea::class.java,
        emptySet(), "orderArea")

    private val orderCouponAdapter: JsonAdapter<OrderCoupon> = moshi.adapter(OrderCoupon::class.java,
        emptySet(), "orderCoupon")

    /**
     * Types.newParameterizedType builds List<OrderEpisodes> so that Moshi can resolve an adapter
     * for the list's elements.
     */
    private val orderEpisodeListAdapter: JsonAdapter<List<OrderEpisodes>> = moshi.adapter(
        Types.newParameterizedType(List::class.java, OrderEpisodes::class.java),
        emptySet(), "orderEpisodeList")

    private val orderWebDetailListAdapter: JsonAdapter<List<OrderWebDetail>> = moshi.adapter(
        Types.newParameterizedType(List::class.java, OrderWebDetail::class.java),
        emptySet(), "orderWebDetailList")

    @Volatile
    private var constructorRef: Constructor<OrderItem>? = null

    /**
     * Each recognised key overwrites its local variable, so a duplicated key keeps its last value.
     * Required properties can fail in two ways: a JSON null raises unexpectedNull inside the loop,
     * and an absent key raises missingProperty after it.
     */
    override fun fromJson(reader: JsonReader): OrderItem? {
        reader.beginObject()
        var id: String? = null
        var orderType: Int? = null
        var points: Int? = null
        // Starts as false rather than null because the reflective call passes it to a primitive
        // boolean parameter even when the key is absent; the set mask bit then tells the
        // constructor to ignore this value.
        var discountStatus: Boolean? = false
        var retreatDate: String? = null
        var orderNumber: String? = null
        var statusCode: Int? = null
        var createdAt: String? = null
        var transactionId: String? = null
        var paymentType: Int? = null
        var invoices: String? = null
        var orderProduct: OrderProduct? = null
        var orderChannel: OrderChannel? = null
        var orderArea: OrderArea? = null
        var orderCoupon: OrderCoupon? = null
        var orderEpisodeList: List<OrderEpisodes>? = null
        var orderWebDetailList: List<OrderWebDetail>? = null
        // A cleared bit marks a parameter with a default value that was present in the JSON
        var mask0 = -1

        while (reader.hasNext()) {
            when (reader.selectName(this.options)) {
                -1 -> {
                    // selectName leaves an unmatched name unread, so the name has to be skipped
                    // before its value.
                    reader.skipName()
                    reader.skipValue()
                }
                0 -> {
                    id = this.idAdapter.fromJson(reader)
                    if (id == null) {
                        throw Util.unexpectedNull("id", "id", reader)
                    }
                }
                1 -> {
                    orderType = this.orderTypeAdapter.fromJson(reader)
                    if (orderType == null) {
                        throw Util.unexpectedNull("orderType", "order_type", reader)
                    }
                }
                2 -> {
                    points = this.orderTypeAdapter.fromJson(reader)
                    if (points == null) {
                        throw Util.unexpectedNull("points", "points", reader)
                    }
                }
                3 -> {
                    discountStatus = this.discountStatusAdapter.fromJson(reader)
                    if (discountStatus == null) {
                        throw Util.unexpectedNull("discountStatus", "is_discount", reader)
                    }
                    // Bit 3 is discountStatus, the fourth constructor parameter; clearing it makes
                    // the default-argument constructor keep the decoded value.
                    mask0 = mask0 and 0x8.inv()
                }
                4 -> {
                    retreatDate = this.retreatDateAdapter.fromJson(reader)
                }
                5 -> {
                    orderNumber = this.idAdapter.fromJson(reader)
                    if (orderNumber == null) {
                        throw Util.unexpectedNull("orderNumber", "orderNumber", reader)
                    }
                }
                6 -> {
                    statusCode = this.orderTypeAdapter.fromJson(reader)
                    if (statusCode == null) {
                        throw Util.unexpectedNull("statusCode", "statusCode", reader)
                    }
                }
                7 -> {
                    createdAt = this.idAdapter.fromJson(reader)
                    if (createdAt == null) {
                        throw Util.unexpectedNull("createdAt", "created_at", reader)
                    }
                }
                8 -> {
                    transactionId = this.retreatDateAdapter.fromJson(reader)
                }
                9 -> {
                    paymentType = this.paymentTypeAdapter.fromJson(reader)
                }
                10 -> {
                    invoices = this.retreatDateAdapter.fromJson(reader)
                    // Bit 10 is invoices, the eleventh parameter; it is cleared even for a JSON
                    // null, so an explicit null replaces the default.
                    mask0 = mask0 and 0x400.inv()
                }
                11 -> {
                    orderProduct = this.orderProductAdapter.fromJson(reader)
                }
                12 -> {
                    orderChannel = this.orderChannelAdapter.fromJson(reader)
                }
                13 -> {
                    orderArea = this.orderAreaAdapter.fromJson(reader)
                }
                14 -> {
                    orderCoupon = this.orderCouponAdapter.fromJson(reader)
                }
                15 -> {
                    orderEpisodeList = this.orderEpisodeListAdapter.fromJson(reader)
                }
                16 -> {
                    orderWebDetailList = this.orderWebDetailListAdapter.fromJson(reader)
                }
            }
        }
        reader.endObject()
        // -0x409 has every bit set except 0x8 and 0x400, which means both defaulted keys were
        // present and the plain constructor can be used. Example: JSON with is_discount but no
        // invoices leaves mask0 at -9, so the reflective branch runs with bit 10 still set.
        if (mask0 == -0x409) {
            if (id == null) {
                throw Util.missingProperty("id", "id", reader)
            }
            if (orderType == null) {
                throw Util.missingProperty("orderType", "order_type", reader)
            }
            if (points == null) {
                throw Util.missingProperty("points", "points", reader)
            }
            if (orderNumber == null) {
                throw Util.missingProperty("orderNumber", "orderNumber", reader)
            }
            if (statusCode == null) {
                throw Util.missingProperty("statusCode", "statusCode", reader)
            }
            if (createdAt == null) {
                throw Util.missingProperty("createdAt", "created_at", reader)
            }
            // discountStatus!! holds here because this branch is reached only when is_discount was
            // read and passed its null check.
            return OrderItem(
               id = id,
                orderType = orderType,
                points = points,
                discountStatus = discountStatus!!,
                retreatDate = retreatDate,
                orderNumber = orderNumber,
                statusCode = statusCode,
                createdAt = createdAt,
                transactionId = transactionId,
                paymentType = paymentType,
                invoices = invoices,
                orderProduct = orderProduct,
                orderChannel = orderChannel,
                orderArea = orderArea,
                orderCoupon = orderCoupon,
                orderEpisodeList = orderEpisodeList,
                orderWebDetailList = orderWebDetailList
            )
        } else {
            var localConstructor = constructorRef
            if (localConstructor == null) {
                // The parameter types must mirror OrderItem's constructor in order, followed by
                // the int mask and the DefaultConstructorMarker that Kotlin's default-argument
                // constructor takes; a mismatch throws NoSuchMethodException on the first such
                // read.
                localConstructor = OrderItem::class.java.getDeclaredConstructor(String::class.java,
                        Int::class.java, Int::class.java, Boolean::class.java, String::class.java,
                        String::class.java, Int::class.java, String::class.java, String::class.java,
                        Int::class.javaObjectType, String::class.java, OrderProduct::class.java,
                        OrderChannel::class.java, OrderArea::class.java, OrderCoupon::class.java,
                        List::class.java, List::class.java, Int::class.java,
                        Util.DEFAULT_CONSTRUCTOR_MARKER)
                this.constructorRef = localConstructor
            }
            // These checks run after the lookup but before newInstance, so an incomplete object
            // still fills the cache but never reaches the constructor.
            if (id == null) {
                throw Util.missingProperty("id", "id", reader)
            }
            if (orderType == null) {
                throw Util.missingProperty("orderType", "order_type", reader)
            }
            if (points == null) {
                throw Util.missingProperty("points", "points", reader)
            }
            if (orderNumber == null) {
                throw Util.missingProperty("orderNumber", "orderNumber", reader)
            }
            if (statusCode == null) {
                throw Util.missingProperty("statusCode", "statusCode", reader)
            }
            if (createdAt == null) {
                throw Util.missingProperty("createdAt", "created_at", reader)
            }
            // mask0 is passed unchanged, so every bit still set makes the constructor use its
            // declared default, and the trailing null fills the marker slot.
            return localConstructor!!.newInstance(id, orderType, points, discountStatus, retreatDate,
                orderNumber, statusCode, createdAt, transactionId, paymentType, invoices, orderProduct,
                orderChannel, orderArea, orderCoupon, orderEpisodeList, orderWebDetailList,
                mask0, null)
        }
    }

    /**
     * Writes seventeen keys under the same names that fromJson accepts; whether null-valued
     * properties appear depends on the writer's serializeNulls setting.
     */
    override fun toJson(writer: JsonWriter, value: OrderItem?) {
        // A null top-level value is rejected; an adapter wrapped with nullSafe() deals with null
        // before this method is called.
        if (value == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("id")
        this.idAdapter.toJson(writer, value.id)
        writer.name("order_type")
        this.orderTypeAdapter.toJson(writer, value.orderType)
        writer.name("points")
        this.orderTypeAdapter.toJson(writer, value.points)
        writer.name("is_discount")
        this.discountStatusAdapter.toJson(writer, value.discountStatus)
        writer.name("retreatDate")
        this.retreatDateAdapter.toJson(writer, value.retreatDate)
        writer.name("orderNumber")
        this.idAdapter.toJson(writer, value.orderNumber)
        writer.name("statusCode")
        this.orderTypeAdapter.toJson(writer, value.statusCode)
        writer.name("created_at")
        this.idAdapter.toJson(writer, value.createdAt)
        writer.name("transactionId")
        this.retreatDateAdapter.toJson(writer, value.transactionId)
        writer.name("payment_type")
        this.paymentTypeAdapter.toJson(writer, value.paymentType)
        writer.name("invoices")
        this.retreatDateAdapter.toJson(writer, value.invoices)
        writer.name("product")
        this.orderProductAdapter.toJson(writer, value.orderProduct)
        writer.name("channel")
        this.orderChannelAdapter.toJson(writer, value.orderChannel)
        writer.name("area")
        this.orderAreaAdapter.toJson(writer, value.orderArea)
        writer.name("coupon")
        this.orderCouponAdapter.toJson(writer, value.orderCoupon)
        writer.name("episodes")
        this.orderEpisodeListAdapter.toJson(writer, value.orderEpisodeList)
        writer.name("webOrderdetail")
        this.orderWebDetailListAdapter.toJson(writer, value.orderWebDetailList)
        writer.endObject()
    }

    /**
     * A fixed label for logs and debugging that plays no part in serialization.
     */
    override fun toString(): String = "GeneratedJsonAdapter(${"OrderItem"})"
}
