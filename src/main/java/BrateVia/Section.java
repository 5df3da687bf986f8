package BrateVia;

/** A part of a statement that holds values: a select (SelectSection) or its LIMIT/OFFSET (OptionsSection). */
public interface Section {
}
