package com.ralrevio.cruxjni.crux.codecs.btle;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/**
 * Crux:Codecs:Btle:Cpmf
 */
public class CruxCodecBtleCpmf {

	/**
	 * Obtain the wrapped C++ Crux::Codecs::Btle::Cpmf object, <b>use with extreme caution</b>.
	 * <p>
	 * The object's lifetime is managed by this wrapper.
	 */
	public long getBorrowedInstance() {
		return instance;
	}
	
	@Override
	protected void finalize() throws Throwable {
		super.finalize();
		// Only owned instances are destroyed. A borrowed pointer belongs to another owner, so
		// destroying it here would free native memory that is still in use elsewhere.
		if (instance_is_owned) destroy(instance);
	}
	
	private CruxCodecBtleCpmf(final long instance, final boolean instance_is_owned) {
		this.instance = instance;
		this.instance_is_owned = instance_is_owned;
	}
	
	/** This wrapper should take ownership of this C++ Crux::Codecs::Btle::Cpmf object. */
	public static CruxCodecBtleCpmf createWrapperFromOwnedInstance(final long instance) {
		return new CruxCodecBtleCpmf(instance, true);
	}
	
	/** Do <b>NOT</b> take ownership of this C++ Crux::Codecs::Btle::Cpmf object.  With this option, use with extreme caution. */
	public static CruxCodecBtleCpmf createWrapperFromBorrowedInstance(final long instance) {
		return new CruxCodecBtleCpmf(instance, false);
	}
	
	/** This wrapper allocates the C++ Crux::Codecs::Btle::Cpmf object */
	public static CruxCodecBtleCpmf createWrapper() {
		// The wrapper owns the object returned by create(), so finalize destroys it once the
		// wrapper is collected.
		final long instance = create();
		return new CruxCodecBtleCpmf(instance, true);
	}
		
	/** the underlying C++ Crux::Codecs::Btle::Cpmf object */
	private final long instance;
	
	/** true -> this wrapper has ownership of the underlying C++ Crux::Codecs::Btle::Cpmf object */
	private final boolean instance_is_owned;
	
	/**
	 *	Destroy the underlying C++ Crux::Codecs::Btle::Cpmf object 
	*/
	public static native void destroy(final long instance);

	/**
	 * Takes the raw instance pointer. The instance method below passes this wrapper's own pointer,
	 * so callers need not keep one.
	 */
	public static native long crux_codec_bt_cpmf_get_feature_packet(final long instance);
	
	public static class CruxPacketTypeBtleCpmf {
		
		public static final int FEATURE = 0x0001;
		public static final int UNKNOWN = 0x00FF;
		
		/**
		 * SOURCE retention drops this marker at compile time, so nothing checks these int values
		 * at runtime.
		 */
		@Retention(RetentionPolicy.SOURCE)
		public @interface CruxPacketTypeBtleCpmfEnum {}
		
	}
	
	public static native int decode(final long instance, final long cpu, final long btle);

	/** 
	 * @return C++ Crux::Codecs::Btle::Cpmf object
	*/
	public static native long create();

	// ----------------------------------------------------------------------------------------------------
	 // Codecs.Btle.Cpmf methods
	// ----------------------------------------------------------------------------------------------------

	public long cruxCodecBtCpmfGetFeaturePacket() {
		return crux_codec_bt_cpmf_get_feature_packet(instance);
	}

	/**
	 * cpu and btle go straight through as native handles. The int result is returned as decode
	 * produced it.
	 */
	public int decode(final long cpu, final long btle) {
		return decode(instance, cpu, btle);
	}
}
