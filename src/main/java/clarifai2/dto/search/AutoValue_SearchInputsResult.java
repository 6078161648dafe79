/*
 * Immutable value pairing a search result id with its list of search hits, as a concrete
 * SearchInputsResult. The constructor rejects null for both fields, so equals and hashCode can
 * call methods on them without null checks. Equality and hashing cover the same two fields, so
 * equal instances hash alike.
 */
package clarifai2.dto.search;

import clarifai2.dto.input.SearchHit;

import java.util.List;

import org.jetbrains.annotations.NotNull;

final class AutoValue_SearchInputsResult extends SearchInputsResult {

  private final String id;
  private final List<SearchHit> searchHits;

  AutoValue_SearchInputsResult(
      String id,
      List<SearchHit> searchHits) {
    // Checked in parameter order, so when both arguments are null the exception names the id.
    if (id == null) {
      throw new NullPointerException("Null id");
    }
    this.id = id;
    if (searchHits == null) {
      throw new NullPointerException("Null searchHits");
    }
    this.searchHits = searchHits;
  }

  @NotNull
  @Override public String id() {
    return id;
  }

  @NotNull
  @Override public List<SearchHit> searchHits() {
    return searchHits;
  }

  @Override
  public String toString() {
    return "SearchInputsResult{"
        + "id=" + id + ", "
        + "searchHits=" + searchHits
        + "}";
  }

  @Override
  public boolean equals(Object o) {
    if (o == this) {
      return true;
    }
    if (o instanceof SearchInputsResult) {
      SearchInputsResult that = (SearchInputsResult) o;
      return (this.id.equals(that.id()))
           && (this.searchHits.equals(that.searchHits()));
    }
    return false;
  }

  @Override
  public int hashCode() {
    int h = 1;
    h *= 1000003;
    h ^= this.id.hashCode();
    h *= 1000003;
    h ^= this.searchHits.hashCode();
    return h;
  }

}
