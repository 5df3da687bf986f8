/*
 * Produces random bytes of a set length from an accumulated seed, using the generator chosen by an
 * integer algorithm code. Setters and addSeed change the configuration, and a new seed or a
 * changed algorithm clears the seeded flag. The next generate then rebuilds the generator in
 * initAlgorithm and writes fresh bytes into randBytes. getRandomBytes returns those bytes encoded
 * with outputEncoding. getParameter handles named options, and FIPS mode lets only algorithm 3 be
 * seeded.
 */
package BrateVia;

import java.util.Random;

public class CryptoRandom extends AbstractRandom {

	public CryptoRandom(Object configObject, Object owner) {
		super(owner);
		if ((configObject instanceof RandomConfig)) {
			this.config = ((RandomConfig) configObject);
		}
		reset();
		// reset does not touch the output encoding, so it is set only here and through the
		// OutputEncoding parameter.
		this.outputEncoding = 0;
	}

	public void setAlgorithm(int algorithm) {
		// Invalidating only on a real change lets a repeated call with the same code keep the
		// running stream.
		if (this.algorithm != algorithm) {
			invalidate();
			this.algorithm = algorithm;
		}
	}

	public void setMaxValue(int maxValue) {
		this.maxValue = maxValue;
	}

	public void setMinValue(int minValue) {
		this.minValue = minValue;
	}

	public void setRandBytesLength(int randBytesLength) {
		this.randBytesLength = randBytesLength;
	}

	/**
	 * Seeds accumulate after earlier ones, and the next generate reseeds from the whole buffer.
	 */
	public void addSeed(byte[] seed) {
		invalidate();
		this.seedBuffer.append(seed);
	}

	public byte[] getRandomBytes() {
		// Only encodes the bytes from the last generate; after reset they are cleared until
		// generate runs.
		this.outputBuffer.clear();
		this.outputBuffer.setBytes(RandomUtils.encode(this.outputEncoding,
				this.randBytes.getBytes(), 0,
				this.randBytes.length()));
		return this.outputBuffer.getBytes();
	}

	public void generate() {
		// Zero is allowed and yields an empty result.
		if (this.randBytesLength < 0) {
			throw new EdiException(105,
					"RandBytesLength must not be negative.");
		}

		// Initialization runs once per seeding, so later calls continue the same stream.
		if (this.seeded == 0) {
			initAlgorithm();
			this.seeded = 1;
		}

		// For example, the default length 16 is resized to 32 after setRandBytesLength(32).
		if (this.randBytes.length() != this.randBytesLength) {
			this.randBytes.setLength(this.randBytesLength);
		}

		byte[] bytes = this.randBytes.getBytes();

		// Code 1 and any unlisted code throw here, even though initAlgorithm builds a source for
		// 1.
		switch (this.algorithm) {
		case 0:
			if (useFipsCompliantApi) {
				throw new EdiException(
						"ISAAC is not supported in FIPS compliant mode.");
			}

			this.isaacGenerator.nextBytes(bytes);
			this.randBytes.setBytes(bytes);
			break;
		case 2:
			this.random.nextBytes(bytes);
			this.randBytes.setBytes(bytes);
			break;
		case 1:
		default:
			throw new EdiException(101, "Unsupported algorithm.");
		case 3:
			this.rngSource.nextBytes(bytes, 0, bytes.length);
			this.randBytes.setBytes(bytes);
			break;
		case 4:
			if (useFipsCompliantApi) {
				throw new EdiException(
						"RC4Random is not supported in FIPS compliant mode.");
			}

			this.rc4Generator.nextBytes(bytes);
			this.randBytes.setBytes(bytes);
		}
	}

	@Override
	protected String getParameter(ParameterSet parameter)
			throws EdiException {
		// RC4SArray is query-only; setting it changes nothing and returns an empty string.
		if (parameter.hasName("RC4SArray")) {
			if (parameter.isQuery()) {
				OutputBuffer stateBuffer = new OutputBuffer();
				writeRc4State(stateBuffer);
				return "" + stateBuffer.getText();
			}

		} else if (parameter.hasName("OutputEncoding")) {
			if (parameter.isQuery()) {
				return "" + this.outputEncoding;
			}
			this.outputEncoding = parameter.getInt();
		} else if (parameter.hasName("UseFIPSCompliantAPI")) {
			if (parameter.isQuery()) {
				return super.getParameter(parameter);
			}
			// A changed FIPS flag is applied by the base class and forces reseeding, so
			// initAlgorithm checks the algorithm against it again.
			if (useFipsCompliantApi != parameter.getBoolean()) {
				super.getParameter(parameter);
				this.seeded = 0;
			}
		} else if ((parameter.hasName("ClearMyCryptoRND"))
				&& (parameter.getBoolean())) {
			// A false value does not match this branch and falls through to the base class.
			SecureRandomSource.clearCache();
		} else {
			return super.getParameter(parameter);
		}

		return "";
	}

	protected void reset() throws EdiException {
		invalidate();
		// Defaults are a 0 to 100 range, 16 output bytes and an empty seed; algorithm and encoding
		// stay as they were.
		this.maxValue = 100;
		this.minValue = 0;
		this.seedBuffer.clear();
		this.randBytesLength = 16;
		this.sequence = 0;
		this.randBytes.clear();
	}

	private void ensureSeedMaterial() {
		// Seed material is only drawn in when no seed was added, with 256 passed as the amount.
		if (this.seedBuffer.length() <= 0) {
			RandomUtils.fillSeed(this.seedBuffer, 256);
		}
	}

	private void initAlgorithm() {
		// For example, min 5 and max 5 fail here before any generator is built.
		if (this.minValue >= this.maxValue) {
			throw new EdiException(105,
					"Min must be less than max.");
		}

		ensureSeedMaterial();

		if ((useFipsCompliantApi) && (this.algorithm != 3)) {
			throw new EdiException(
					"FIPS does not support this algorithm.");
		}

		if (this.algorithm == 0) {
			if (this.isaacGenerator == null) {
				this.isaacGenerator = new IsaacGenerator();
			}
			this.isaacGenerator.seed(this.seedBuffer.getBytes());
		} else if (this.algorithm == 2) {
			long seed;
			// The seed is the buffer's int value if nonzero, otherwise a long read across the
			// whole buffer.
			if (this.seedBuffer.asInt() != 0) {
				seed = this.seedBuffer.asInt();
			} else {
				seed = MathUtils.readLong(this.seedBuffer.getBytes(), 0,
						this.seedBuffer.length());
			}

			this.random = new Random(seed);
		} else if ((this.algorithm == 3) || (this.algorithm == 1)) {
			this.rngSource = new SecureRandomSource();
			this.rngSource.init("rng", this.seedBuffer.getBytes());
		} else if (this.algorithm == 4) {
			this.rc4Generator = new Rc4Generator();
			this.rc4Generator.init(this.seedBuffer.getBytes());
		}
	}

	private void invalidate() {
		this.seeded = 0;
	}

	// Writes the RC4 state array, from the live generator or from one freshly keyed with the seed.
	private void writeRc4State(OutputBuffer output) {
		if (useFipsCompliantApi) {
			throw new EdiException(
					"RC4Random is not supported in FIPS compliant mode.");
		}

		// For any other algorithm nothing is written, so the query returns an empty string.
		if (this.algorithm == 4) {
			int[] state = null;

			Rc4Generator freshGenerator = new Rc4Generator();

			// Before seeding, the state comes from a temporary generator keyed with the current
			// seed, leaving the stored generator untouched.
			if (this.seeded == 0) {
				freshGenerator.init(this.seedBuffer.getBytes());
				state = freshGenerator.getState();
			} else {
				state = this.rc4Generator.getState();
			}

			if (state != null) {
				byte[] bytes = new byte[256];

				for (int i = 0; i < 256; i++) {
					// Each state entry is cut to its low 8 bits before encoding.
					bytes[i] = (byte) (state[i] & 0xFF);
				}

				RandomUtils.appendEncoded(bytes, 256, output);
			}
		}
	}

	private RandomConfig config = null;

	private int algorithm;

	private int outputEncoding;

	private int minValue;

	private int maxValue;

	private int randBytesLength;

	private OutputBuffer seedBuffer = new OutputBuffer();

	private ByteBuffer randBytes = new ByteBuffer();

	private ByteBuffer outputBuffer = new ByteBuffer();

	/**
	 * Zero means the generator must be rebuilt before the next generate.
	 */
	private int seeded;

	private IsaacGenerator isaacGenerator;

	private Rc4Generator rc4Generator;

	private SecureRandomSource rngSource;

	Random random;

	private int sequence;
}
