package via.rider.model;

/** The rows of the address suggestions list: section headers and the entries under them. */
public enum SuggestionType {
    SUGGESTION_TYPE_HEADER_FAVORITE, SUGGESTION_TYPE_HEADER_SUGGESTION, SUGGESTION_TYPE_HEADER_HISTORY,
    SUGGESTION_TYPE_FAVORITE_ELEMENT, SUGGESTION_TYPE_PLACE_ELEMENT, SUGGESTION_TYPE_HISTORY_ELEMENT
}
