/*
 * Exercises the console network layer under Robolectric with no sockets. OSC packets are built by
 * the app's OSCParser_V2.buildOSC or by the Osc helper, and are either parsed back or pushed into
 * NetworkSearch or NetworkBridge through NetworkIODataReceived, as if they had arrived from the
 * network. Tests that need console state build their own X32_Base on a NetworkBridge over
 * FakeNetworkIO and then read channel config and meters straight from its adapters. The remaining
 * tests check the decibel fader law, the MCA group adapter's offsets and limit flags, and saving
 * and loading MCA state per device and bus.
 */
package com.velrario.android.control.app.x32q.data.network

import android.os.Looper
import androidx.test.core.app.ApplicationProvider
import com.velrario.android.control.app.x32q.data.network.console.adapters.DataAdapter
import com.velrario.android.control.app.x32q.data.network.console.adapters.groups.ExtremeFlags
import com.velrario.android.control.app.x32q.data.network.console.adapters.groups.GroupFloatAdapter
import com.velrario.android.control.app.x32q.data.network.console.channel.MCAFileManagerV2
import com.velrario.android.control.app.x32q.data.network.console.channel.items.IMCASource
import com.velrario.android.control.app.x32q.data.network.console.x32.console.X32_Base
import com.velrario.android.control.app.x32q.data.network.console.x32.converter.DecibelConverter
import com.velrario.android.control.app.x32q.data.network.osc.OSCPacket
import com.velrario.android.control.app.x32q.data.network.osc.OSCParser_V2
import java.net.InetAddress
import java.nio.ByteBuffer
import java.nio.ByteOrder
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class NetworkLayerTest {

    /**
     * Parses into a fresh packet each time; a packet that fails to parse leaves path null, and the
     * truncated-blob check relies on that.
     */
    private fun parse(data: ByteArray) = OSCPacket().also { OSCParser_V2().parseOSC(data, 0, it) }

    @Test
    fun oscMessagesBuiltByTheAppParseBack() {
        // Float, int and string arguments each make the round trip through the app's own builder.
        parse(OSCParser_V2.buildOSC("/ch/01/mix/fader", 0.6f)).run {
            assertEquals("/ch/01/mix/fader", path)
            assertEquals(OSCPacket.TYPE_FLOAT, singleDataType)
            assertEquals(0.6f, singleDataValue)
        }
        parse(OSCParser_V2.buildOSC("/ch/01/mix/on", 0)).run {
            assertEquals(OSCPacket.TYPE_INTEGER, singleDataType)
            assertEquals(0, singleDataValue)
        }
        parse(OSCParser_V2.buildOSC("/meters", "/meters/0")).run {
            assertEquals("/meters", path)
            assertEquals("/meters/0", getString())
        }
        parse(Osc.message("/meters/2", byteArrayOf(1, 2, 3, 4, 5))).run {
            assertEquals(OSCPacket.TYPE_BLOB, singleDataType)
            // copyOf(5) compares only the blob's own five bytes, so the check holds whether or not
            // the parsed array also carries the padding.
            assertArrayEquals(byteArrayOf(1, 2, 3, 4, 5), (singleDataValue as ByteArray).copyOf(5))
        }
        // Arguments after a blob are read after its bytes and padding.
        parse(Osc.message("/meters/1", byteArrayOf(1, 2, 3, 4, 5), 7)).run {
            // data[1] is the int 7. The parser must find it after the 4-byte size, the 5 blob
            // bytes and 3 zero bytes of padding.
            assertEquals(7, data!![1].value)
        }
        // A blob longer than the rest of the packet is refused.
        val cut = Osc.message("/meters/2", ByteArray(16)).let { it.copyOf(it.size - 8) }
        // The blob's size field still says 16, but only 8 of its bytes remain after the cut, so
        // the packet is refused and no path is set.
        assertNull(parse(cut).path)
    }

    @Test
    fun xinfoReplyReportsNameModelAndVersion() {
        // Records every consoleFound call, so the final check covers both the content and the
        // number of reports.
        val found = mutableListOf<List<Any>>()
        val io = FakeNetworkIO()
        val search = NetworkSearch()
        search.searchConsole(io, object : INetworkSearchListener {
            override fun consoleFound(name: String, model: String, version: String, remoteIpAddress: InetAddress, port: Int) {
                found += listOf(name, model, version, remoteIpAddress, port)
            }
        })
        // The search is stopped right away; the replies below are handed straight to
        // NetworkIODataReceived, and the listener still reports the valid one.
        search.stopSearch()
        val source = InetAddress.getLoopbackAddress()
        // After the address string come name, model and version; the listener gets those three
        // plus the sender's address and port.
        val reply = Osc.message("/xinfo", "127.0.0.1", "Stage", "X32", "4.06")
        search.NetworkIODataReceived(reply, reply.size, source, 10023)
        // Other paths and replies with too few arguments are not consoles.
        val short = Osc.message("/xinfo", "127.0.0.1", "Stage")
        search.NetworkIODataReceived(short, short.size, source, 10023)
        val other = Osc.message("/status", "active", "127.0.0.1", "X32", "4.06")
        search.NetworkIODataReceived(other, other.size, source, 10023)
        // Exactly one console is reported: the /xinfo reply with two arguments and the /status
        // reply add nothing.
        assertEquals(listOf(listOf<Any>("Stage", "X32", "4.06", source, 10023)), found)
    }

    @Test
    fun x32ConfigNodeSetsNameColorAndInputSource() {
        val bridge = NetworkBridge(FakeNetworkIO())
        val console = X32_Base().apply { setup(bridge, false) }
        // The node text holds the config path and then its values; the name Kick, colour 1 and
        // source IN05 are expected, and IN05 is stored as 4, so sources count from zero.
        val node = Osc.message("node", "/ch/01/config \"Kick\" 1 RD IN05\n")
        bridge.NetworkIODataReceived(node, node.size, null, 10023)
        // channels[0] is /ch/01.
        val config = console.channels[0]!!.config!!
        assertEquals("Kick", config.name?.get())
        assertEquals(1, config.color?.get())
        assertEquals(4, config.preampSource?.get())
    }

    @Test
    fun decibelConverterFollowsTheFaderLaw() {
        val converter = DecibelConverter()
        // The normalized range 0 to 1 spans -90 to +10 dB, with breakpoints pinned at 0, 1/16,
        // 1/4, 1/2, 3/4 and 1; for example, 0.5 gives -10 dB and 0.75 gives 0 dB.
        assertEquals(-90f, converter.getValue(0f), 0.001f)
        assertEquals(-60f, converter.getValue(1f / 16f), 0.001f)
        assertEquals(-30f, converter.getValue(0.25f), 0.001f)
        assertEquals(-10f, converter.getValue(0.5f), 0.001f)
        assertEquals(0f, converter.getValue(0.75f), 0.001f)
        assertEquals(10f, converter.getValue(1f), 0.001f)
        // Each of the five levels falls in a different span between those breakpoints, and
        // converting it to normalized and back must return it within 0.001 dB.
        for (db in listOf(-80f, -45f, -20f, -5f, 6f)) {
            assertEquals(db, converter.getValue(converter.getNormalizedFromValue(db)), 0.001f)
        }
        // Zero is labelled minus infinity instead of -90 dB.
        assertEquals("-\u221E", converter.getLabel(0f))
        assertEquals("0.0 dB", converter.getLabel(0.75f))
    }

    @Test
    fun meterBlobSetsChannelAndBusLevels() {
        val bridge = NetworkBridge(FakeNetworkIO())
        val console = X32_Base().apply { setup(bridge, false) }
        // A meter blob as the bridge reads it: a little-endian count, followed by that many
        // little-endian linear levels.
        fun blob(vararg linear: Float) = ByteBuffer.allocate(4 + 4 * linear.size).order(ByteOrder.LITTLE_ENDIAN)
            .putInt(linear.size).apply { linear.forEach { putFloat(it) } }.array()

        // Input 2 at 0.5 linear reads 20*log10(0.5), about -6.02 dB; full scale 1.0 reads 0 dB.
        val inputs = blob(*FloatArray(48) { if (it == 2) 0.5f else 1f })
        bridge.NetworkIODataReceived(Osc.message("/meters/0", inputs), 300, null, 10023)
        assertEquals(-6.02f, console.channels[2]!!.meterInputL!!.value, 0.01f)
        assertEquals(0f, console.channels[0]!!.meterInputL!!.value, 0.01f)

        val buses = blob(*FloatArray(16) { if (it == 3) 0.1f else 1f })
        bridge.NetworkIODataReceived(Osc.message("/meters/2", buses), 80, null, 10023)
        // Bus meters land in the channel list after busOffset, so bus 3 at 0.1 linear, which is
        // -20 dB, is channels[busOffset + 3].
        val busOffset = console.information!!.channelCount.busOffset
        assertEquals(-20f, console.channels[busOffset + 3]!!.meterInputL!!.value, 0.01f)
    }

    @Test
    fun groupFaderKeepsOffsetsAndFlagsChannelsAtTheirLimits() {
        val converter = DecibelConverter()
        val group = GroupFloatAdapter(converter)
        val low = DataAdapter<Float>(null, converter.getNormalizedFromValue(-15f))
        val high = DataAdapter<Float>(null, converter.getNormalizedFromValue(-5f))
        group.add(low)
        group.add(high)
        // The last argument is the channel's offset in dB. The group reads a channel's level minus
        // its offset: -15 - (-5) = -10, and -5 - 5 = -10.
        group.addDelta(IMCASource(0, 0, -5f), low)
        group.addDelta(IMCASource(1, 0, 5f), high)
        assertEquals(-10f, converter.getValue(group.get()), 0.01f)

        // Moving the group to 0 dB puts each channel at the group level plus its offset, so low
        // goes to -5 and high to +5, and neither is at a limit.
        group.set(converter.getNormalizedFromValue(0f), this)
        assertEquals(-5f, converter.getValue(low.get()), 0.01f)
        assertEquals(5f, converter.getValue(high.get()), 0.01f)
        assertEquals(ExtremeFlags(false, false), group.extremeIndicators.value)

        // At +8 dB, high would need +13 and stops at full scale (1.0), while low reaches +3.
        group.set(converter.getNormalizedFromValue(8f), this)
        // The children's echoes of the group's own move leave the group and its offsets as they are.
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(1f, high.get())
        assertEquals(3f, converter.getValue(low.get()), 0.01f)
        // The first flag is set when a channel is at the top and the second when one is at the
        // bottom, as the move to 0f shows next.
        assertEquals(ExtremeFlags(true, false), group.extremeIndicators.value)

        group.set(0f, this)
        assertEquals(ExtremeFlags(false, true), group.extremeIndicators.value)
        // minMax holds the low and high channels' normalized values, in that order.
        assertEquals(GroupFloatAdapter.MinMax(low.get(), high.get()), group.minMax.value)

        // A removed channel no longer feeds the group; the other keeps its offset.
        group.removeDelta(0)
        group.remove(0)
        // Moving the removed channel must move neither the group nor high.
        low.set(0.9f, null)
        shadowOf(Looper.getMainLooper()).idle()
        group.set(converter.getNormalizedFromValue(0f), this)
        assertEquals(5f, converter.getValue(high.get()), 0.01f)
    }

    @Test
    fun mcaStateIsSavedAndLoadedPerDeviceAndBus() {
        val context = ApplicationProvider.getApplicationContext<android.content.Context>()
        val console = X32_Base().apply { setup(NetworkBridge(FakeNetworkIO()), false) }
        // Group 1 gets a name, colour, icon and two channels, while group 0 stays empty, so the
        // load must keep each group in its own slot.
        val group = console.mcaGroups[1]
        group.config?.name?.set("Drums", null)
        group.config?.color?.set(3, null)
        group.config?.icon?.set(47, null)
        // Both channels sit in mix 2, with offsets of 0.25 and -0.5.
        group.add(console, console.channels[4]!!, 4, 2, 0.25f)
        group.add(console, console.channels[7]!!, 7, 2, -0.5f)

        MCAFileManagerV2.saveMCAStateForDevice(context, "Stage", 2, console.mcaGroups.toList())
        // State is stored per device and bus, so bus 3 of the same device finds nothing.
        assertNull(MCAFileManagerV2.loadMCAStateForDevice(context, "Stage", 3, console))
        val loaded = MCAFileManagerV2.loadMCAStateForDevice(context, "Stage", 2, console)!!

        assertEquals(console.mcaGroups.size, loaded.size)
        assertEquals("Drums", loaded[1].config?.name?.get())
        assertEquals(3, loaded[1].config?.color?.get())
        assertEquals(47, loaded[1].config?.icon?.get())
        assertEquals(listOf(4 to 0.25f, 7 to -0.5f), loaded[1].getSources().map { it.channelID to it.faderDelta })
        assertEquals(listOf(2, 2), loaded[1].getSources().map { it.mixID })
        assertEquals(0, loaded[0].getSources().size)
    }
}
