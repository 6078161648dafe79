/*
 * Represents a ConceptModel by its id, name, creation date, app ID, model version, output info and
 * client. The constructor enforces that id and client are present, the accessors hand back those
 * fields, and toString, equals and hashCode are all built from the same seven values. The nested
 * Builder gathers values, possibly taken from an existing ConceptModel. Its build() validates the
 * two required fields before constructing an AutoValue_ConceptModel with the values in declaration
 * order.
 */
package clarifai2.dto.model;

import clarifai2.api.ClarifaiClient;
import clarifai2.dto.model.output_info.OutputInfo;

import java.util.Date;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

abstract class $AutoValue_ConceptModel extends ConceptModel {

  private final String id;
  private final String name;
  private final Date createdAt;
  private final String appID;
  private final ModelVersion modelVersion;
  private final OutputInfo _outputInfo;
  private final ClarifaiClient client;

  /**
   * A null id or client throws NullPointerException with the field's name; the five nullable
   * values are stored as passed.
   */
  $AutoValue_ConceptModel(
      String id,
      @Nullable String name,
      @Nullable Date createdAt,
      @Nullable String appID,
      @Nullable ModelVersion modelVersion,
      @Nullable OutputInfo _outputInfo,
      ClarifaiClient client) {
    if (id == null) {
      throw new NullPointerException("Null id");
    }
    this.id = id;
    this.name = name;
    this.createdAt = createdAt;
    this.appID = appID;
    this.modelVersion = modelVersion;
    this._outputInfo = _outputInfo;
    if (client == null) {
      throw new NullPointerException("Null client");
    }
    this.client = client;
  }

  @NotNull
  @Override
  public String id() {
    return id;
  }

  @Nullable
  @Override
  public String name() {
    return name;
  }

  @Nullable
  @Override
  public Date createdAt() {
    return createdAt;
  }

  @Nullable
  @Override
  public String appID() {
    return appID;
  }

  @Nullable
  @Override
  public ModelVersion modelVersion() {
    return modelVersion;
  }

  /**
   * No public modifier, so the output info and, below, the client are readable only within
   * clarifai2.dto.model.
   */
  @Nullable
  @Override
  OutputInfo _outputInfo() {
    return _outputInfo;
  }

  @NotNull
  @Override
  ClarifaiClient client() {
    return client;
  }

  @Override
  public String toString() {
    return "ConceptModel{"
        + "id=" + id + ", "
        + "name=" + name + ", "
        + "createdAt=" + createdAt + ", "
        + "appID=" + appID + ", "
        + "modelVersion=" + modelVersion + ", "
        + "_outputInfo=" + _outputInfo + ", "
        + "client=" + client
        + "}";
  }

  /**
   * Matches any ConceptModel through its accessors, including other subclasses. For the nullable
   * fields, two nulls are equal, while id and client are compared without a null guard since the
   * constructor forbids null for them.
   */
  @Override
  public boolean equals(Object o) {
    if (o == this) {
      return true;
    }
    if (o instanceof ConceptModel) {
      ConceptModel that = (ConceptModel) o;
      return (this.id.equals(that.id()))
           && ((this.name == null) ? (that.name() == null) : this.name.equals(that.name()))
           && ((this.createdAt == null) ? (that.createdAt() == null) : this.createdAt.equals(that.createdAt()))
           && ((this.appID == null) ? (that.appID() == null) : this.appID.equals(that.appID()))
           && ((this.modelVersion == null) ? (that.modelVersion() == null) : this.modelVersion.equals(that.modelVersion()))
           && ((this._outputInfo == null) ? (that._outputInfo() == null) : this._outputInfo.equals(that._outputInfo()))
           && (this.client.equals(that.client()));
    }
    return false;
  }

  /**
   * Uses the same seven fields as equals, so equal models get equal hashes. Each step multiplies
   * by 1000003 with int overflow wrapping and XORs a field's hash, null giving 0. After id, h
   * equals 1000003 ^ id.hashCode().
   */
  @Override
  public int hashCode() {
    int h = 1;
    h *= 1000003;
    h ^= this.id.hashCode();
    h *= 1000003;
    h ^= (this.name == null) ? 0 : this.name.hashCode();
    h *= 1000003;
    h ^= (this.createdAt == null) ? 0 : this.createdAt.hashCode();
    h *= 1000003;
    h ^= (this.appID == null) ? 0 : this.appID.hashCode();
    h *= 1000003;
    h ^= (this.modelVersion == null) ? 0 : this.modelVersion.hashCode();
    h *= 1000003;
    h ^= (this._outputInfo == null) ? 0 : this._outputInfo.hashCode();
    h *= 1000003;
    h ^= this.client.hashCode();
    return h;
  }

  /**
   * Holds values until build(); setters never validate, so a null id or client is accepted here.
   */
  static final class Builder implements ConceptModel.Builder {
    private String id;
    private String name;
    private Date createdAt;
    private String appID;
    private ModelVersion modelVersion;
    private OutputInfo _outputInfo;
    private ClarifaiClient client;
    Builder() {
    }
    /**
     * Copies each value out of an existing model, so a modified copy can be built by overriding
     * only some fields.
     */
    Builder(ConceptModel source) {
      this.id = source.id();
      this.name = source.name();
      this.createdAt = source.createdAt();
      this.appID = source.appID();
      this.modelVersion = source.modelVersion();
      this._outputInfo = source._outputInfo();
      this.client = source.client();
    }
    @Override
    public ConceptModel.Builder id(String id) {
      this.id = id;
      return this;
    }
    @Override
    public ConceptModel.Builder name(@Nullable String name) {
      this.name = name;
      return this;
    }
    @Override
    public ConceptModel.Builder createdAt(@Nullable Date createdAt) {
      this.createdAt = createdAt;
      return this;
    }
    @Override
    public ConceptModel.Builder appID(@Nullable String appID) {
      this.appID = appID;
      return this;
    }
    @Override
    public ConceptModel.Builder modelVersion(@Nullable ModelVersion modelVersion) {
      this.modelVersion = modelVersion;
      return this;
    }
    @Override
    public ConceptModel.Builder _outputInfo(@Nullable OutputInfo _outputInfo) {
      this._outputInfo = _outputInfo;
      return this;
    }
    @Override
    public ConceptModel.Builder client(ClarifaiClient client) {
      this.client = client;
      return this;
    }
    /**
     * Names every missing required field in one exception. If only id is missing, missing is " id"
     * and the message is "Missing required properties: id". Otherwise a new ConceptModel is built
     * on each call.
     */
    @Override
    public ConceptModel build() {
      String missing = "";
      if (this.id == null) {
        missing += " id";
      }
      if (this.client == null) {
        missing += " client";
      }
      if (!missing.isEmpty()) {
        throw new IllegalStateException("Missing required properties:" + missing);
      }
      return new AutoValue_ConceptModel(
          this.id, 
          this.name, 
          this.createdAt, 
          this.appID, 
          this.modelVersion, 
          this._outputInfo, 
          this.client);
    }
  }

}
