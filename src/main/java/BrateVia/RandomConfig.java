package BrateVia;

/** Marks a configuration object that CryptoRandom keeps for its owner. */
public interface RandomConfig {
}
