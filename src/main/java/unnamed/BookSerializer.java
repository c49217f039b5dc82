/*
 * Decodes a 36-element book record from a Decoder into a Book. The static initializer builds one
 * shared descriptor, and the order of its elements fixes each field's index. deserialize asks the
 * decoder for indices until it gets -1, decodes each element into a local, and records that
 * element's presence as a bit in one of two int masks. It then passes the masks and values to the
 * Book constructor. childSerializers returns one serializer per index in the same order, and like
 * deserialize it takes elements 33 to 35 from Book.LAZY_SERIALIZERS.
 */
package unnamed;

import java.util.List;

public final class BookSerializer implements SerializerContract {
    /**
     * Declared before the static block, so it is already set when the builder below receives it.
     * Static initializers run in textual order, and moving this line after the block would hand
     * the builder null.
     */
    public static final BookSerializer INSTANCE = new BookSerializer();
    /**
     * Assigned once, at the end of the static block after all 36 elements are added, and shared by
     * every call to deserialize and getDescriptor.
     */
    private static final SerialDescriptor descriptor;

    static {
        // The count 36 must equal the number of addElement calls that follow. Elements get indices
        // 0 to 35 in call order, and those indices are the case labels in deserialize and the
        // positions in childSerializers.
        DescriptorBuilder serialDescriptorImpl = new DescriptorBuilder("com.eltedex.library.data.model.Book", INSTANCE, 36);
        // Index 0 is the only element added with false; every other element is added with true. In
        // deserialize it is also the only one read with decodeIntElement, into a primitive that
        // stays 0 when the element is absent.
        serialDescriptorImpl.addElement("id", false);
        serialDescriptorImpl.addElement("inventory_num", true);
        serialDescriptorImpl.addElement("title_ru", true);
        serialDescriptorImpl.addElement("title_original", true);
        serialDescriptorImpl.addElement("series", true);
        serialDescriptorImpl.addElement("lang_of_book", true);
        serialDescriptorImpl.addElement("lang_original", true);
        serialDescriptorImpl.addElement("author_ru", true);
        serialDescriptorImpl.addElement("author_in_original_lang", true);
        serialDescriptorImpl.addElement("writing_year", true);
        serialDescriptorImpl.addElement("transfer_year", true);
        serialDescriptorImpl.addElement("translators", true);
        serialDescriptorImpl.addElement("explanation_ru", true);
        serialDescriptorImpl.addElement("applications", true);
        serialDescriptorImpl.addElement("dimensions", true);
        serialDescriptorImpl.addElement("publication_year", true);
        serialDescriptorImpl.addElement("edition_num", true);
        serialDescriptorImpl.addElement("publishing_house", true);
        serialDescriptorImpl.addElement("isbn1", true);
        serialDescriptorImpl.addElement("isbn2", true);
        serialDescriptorImpl.addElement("abstract", true);
        serialDescriptorImpl.addElement("cover_photo_uuid", true);
        serialDescriptorImpl.addElement("cover_photo_url", true);
        serialDescriptorImpl.addElement("age_of_reader", true);
        serialDescriptorImpl.addElement("quantity", true);
        serialDescriptorImpl.addElement("pages_quantity", true);
        serialDescriptorImpl.addElement("is_on_hand", true);
        serialDescriptorImpl.addElement("genre", true);
        serialDescriptorImpl.addElement("document_type", true);
        serialDescriptorImpl.addElement("condition", true);
        serialDescriptorImpl.addElement("location", true);
        serialDescriptorImpl.addElement("shelve", true);
        serialDescriptorImpl.addElement("issue_info", true);
        serialDescriptorImpl.addElement("topics", true);
        serialDescriptorImpl.addElement("keywords", true);
        serialDescriptorImpl.addElement("bible_references", true);
        descriptor = serialDescriptorImpl;
    }

    @Override
    public final Object deserialize(Decoder decoder) {
        // Local copy of the static descriptor; the same object must be passed to beginStructure,
        // to every decode call and to endStructure.
        SerialDescriptor descriptor = BookSerializer.descriptor;
        // Opens the structure. The loop below reads from this CompositeDecoder, and endStructure
        // after the loop closes it.
        CompositeDecoder input = decoder.beginStructure(descriptor);
        // Indexed by element index; only slots 33, 34 and 35 are read here, matching
        // childSerializers.
        Lazy[] lazySerializers = Book.LAZY_SERIALIZERS;
        // Every field local starts as null, so an element the input never names reaches the Book
        // constructor as null, with its presence bit left clear.
        List bibleReferences = null;
        NamedValue documentType = null;
        NamedValue genre = null;
        Boolean isOnHand = null;
        String ageOfReader = null;
        Integer quantity = null;
        Integer pagesQuantity = null;
        NamedValue condition = null;
        NamedValue location = null;
        NamedValue shelve = null;
        IssueInfo issueInfo = null;
        List topics = null;
        List keywords = null;
        String inventoryNum = null;
        String titleRu = null;
        String titleOriginal = null;
        String series = null;
        String langOfBook = null;
        String langOriginal = null;
        String authorRu = null;
        String authorInOriginalLang = null;
        Integer writingYear = null;
        Integer transferYear = null;
        String translators = null;
        String explanationRu = null;
        String applications = null;
        String dimensions = null;
        Integer publicationYear = null;
        Integer editionNum = null;
        String publishingHouse = null;
        String isbn1 = null;
        String isbn2 = null;
        String abstractText = null;
        String coverPhotoUuid = null;
        String coverPhotoUrl = null;
        // Bit masks of the fields that were present in the input
        int presentMask = 0;
        // An int has only 32 bits, so presentMask covers indices 0 to 31 and this second mask
        // covers 32 to 35 as bits 0 to 3.
        int presentMask2 = 0;
        // Stays 0 if the id element never appears, and the low bit of presentMask then stays
        // clear.
        int id = 0;
        boolean reading = true;
        while (reading) {
            // The decoder picks the order, so elements can arrive in any sequence; -1 means none
            // remain.
            int index = input.decodeElementIndex(descriptor);
            switch (index) {
                // End of input: clearing the flag makes the while test fail once continue jumps
                // back to it.
                case -1:
                    reading = false;
                    continue;
                case 0:
                    id = input.decodeIntElement(descriptor, 0);
                    // Each case sets bit 1 << index. For index 20 that is 1 << 20 = 0x100000, as
                    // in case 20 below.
                    presentMask |= 1;
                    continue;
                case 1:
                    // The current local is passed in as the previous value, so if the same element
                    // is seen twice the decoder receives what the first read produced.
                    inventoryNum = (String) input.decodeNullableSerializableElement(descriptor, 1, StringSerializer.INSTANCE, inventoryNum);
                    presentMask |= 2;
                    continue;
                case 2:
                    titleRu = (String) input.decodeNullableSerializableElement(descriptor, 2, StringSerializer.INSTANCE, titleRu);
                    presentMask |= 4;
                    continue;
                case 3:
                    titleOriginal = (String) input.decodeNullableSerializableElement(descriptor, 3, StringSerializer.INSTANCE, titleOriginal);
                    presentMask |= 8;
                    continue;
                case 4:
                    series = (String) input.decodeNullableSerializableElement(descriptor, 4, StringSerializer.INSTANCE, series);
                    presentMask |= 0x10;
                    continue;
                case 5:
                    langOfBook = (String) input.decodeNullableSerializableElement(descriptor, 5, StringSerializer.INSTANCE, langOfBook);
                    presentMask |= 0x20;
                    continue;
                case 6:
                    langOriginal = (String) input.decodeNullableSerializableElement(descriptor, 6, StringSerializer.INSTANCE, langOriginal);
                    presentMask |= 0x40;
                    continue;
                case 7:
                    authorRu = (String) input.decodeNullableSerializableElement(descriptor, 7, StringSerializer.INSTANCE, authorRu);
                    presentMask |= 0x80;
                    continue;
                case 8:
                    authorInOriginalLang = (String) input.decodeNullableSerializableElement(descriptor, 8, StringSerializer.INSTANCE, authorInOriginalLang);
                    presentMask |= 0x100;
                    continue;
                case 9:
                    // Years and counts use the Int serializer through the nullable call, so they
                    // arrive as Integer and may be null.
                    writingYear = (Integer) input.decodeNullableSerializableElement(descriptor, 9, IntSerializer.INSTANCE, writingYear);
                    presentMask |= 0x200;
                    continue;
                case 10:
                    transferYear = (Integer) input.decodeNullableSerializableElement(descriptor, 10, IntSerializer.INSTANCE, transferYear);
                    presentMask |= 0x400;
                    continue;
                case 11:
                    translators = (String) input.decodeNullableSerializableElement(descriptor, 11, StringSerializer.INSTANCE, translators);
                    presentMask |= 0x800;
                    continue;
                case 12:
                    explanationRu = (String) input.decodeNullableSerializableElement(descriptor, 12, StringSerializer.INSTANCE, explanationRu);
                    presentMask |= 0x1000;
                    continue;
                case 13:
                    applications = (String) input.decodeNullableSerializableElement(descriptor, 13, StringSerializer.INSTANCE, applications);
                    presentMask |= 0x2000;
                    continue;
                case 14:
                    dimensions = (String) input.decodeNullableSerializableElement(descriptor, 14, StringSerializer.INSTANCE, dimensions);
                    presentMask |= 0x4000;
                    continue;
                case 15:
                    publicationYear = (Integer) input.decodeNullableSerializableElement(descriptor, 15, IntSerializer.INSTANCE, publicationYear);
                    presentMask |= 0x8000;
                    continue;
                case 16:
                    editionNum = (Integer) input.decodeNullableSerializableElement(descriptor, 16, IntSerializer.INSTANCE, editionNum);
                    presentMask |= 0x10000;
                    continue;
                case 17:
                    publishingHouse = (String) input.decodeNullableSerializableElement(descriptor, 17, StringSerializer.INSTANCE, publishingHouse);
                    presentMask |= 0x20000;
                    continue;
                case 18:
                    isbn1 = (String) input.decodeNullableSerializableElement(descriptor, 18, StringSerializer.INSTANCE, isbn1);
                    presentMask |= 0x40000;
                    continue;
                case 19:
                    isbn2 = (String) input.decodeNullableSerializableElement(descriptor, 19, StringSerializer.INSTANCE, isbn2);
                    presentMask |= 0x80000;
                    continue;
                case 20:
                    abstractText = (String) input.decodeNullableSerializableElement(descriptor, 20, StringSerializer.INSTANCE, abstractText);
                    presentMask |= 0x100000;
                    continue;
                case 21:
                    coverPhotoUuid = (String) input.decodeNullableSerializableElement(descriptor, 21, StringSerializer.INSTANCE, coverPhotoUuid);
                    presentMask |= 0x200000;
                    continue;
                case 22:
                    coverPhotoUrl = (String) input.decodeNullableSerializableElement(descriptor, 22, StringSerializer.INSTANCE, coverPhotoUrl);
                    presentMask |= 0x400000;
                    continue;
                case 23:
                    ageOfReader = (String) input.decodeNullableSerializableElement(descriptor, 23, StringSerializer.INSTANCE, ageOfReader);
                    presentMask |= 0x800000;
                    continue;
                case 24:
                    quantity = (Integer) input.decodeNullableSerializableElement(descriptor, 24, IntSerializer.INSTANCE, quantity);
                    presentMask |= 0x1000000;
                    continue;
                case 25:
                    pagesQuantity = (Integer) input.decodeNullableSerializableElement(descriptor, 25, IntSerializer.INSTANCE, pagesQuantity);
                    presentMask |= 0x2000000;
                    continue;
                case 26:
                    // A Boolean wrapper, so a missing or null flag stays null rather than false.
                    isOnHand = (Boolean) input.decodeNullableSerializableElement(descriptor, 26, BooleanSerializer.INSTANCE, isOnHand);
                    presentMask |= 0x4000000;
                    continue;
                case 27:
                    // Elements 27 to 31 all share NamedValueSerializer; only their index and
                    // target local differ.
                    genre = (NamedValue) input.decodeNullableSerializableElement(descriptor, 27, NamedValueSerializer.INSTANCE, genre);
                    presentMask |= 0x8000000;
                    continue;
                case 28:
                    documentType = (NamedValue) input.decodeNullableSerializableElement(descriptor, 28, NamedValueSerializer.INSTANCE, documentType);
                    presentMask |= 0x10000000;
                    continue;
                case 29:
                    condition = (NamedValue) input.decodeNullableSerializableElement(descriptor, 29, NamedValueSerializer.INSTANCE, condition);
                    presentMask |= 0x20000000;
                    continue;
                case 30:
                    location = (NamedValue) input.decodeNullableSerializableElement(descriptor, 30, NamedValueSerializer.INSTANCE, location);
                    presentMask |= 0x40000000;
                    continue;
                case 31:
                    shelve = (NamedValue) input.decodeNullableSerializableElement(descriptor, 31, NamedValueSerializer.INSTANCE, shelve);
                    // 1 << 31 is the sign bit, so presentMask turns negative once this element is
                    // read; it is still used only as a set of bits.
                    presentMask |= 0x80000000;
                    continue;
                case 32:
                    issueInfo = (IssueInfo) input.decodeNullableSerializableElement(descriptor, 32, IssueInfoSerializer.INSTANCE, issueInfo);
                    // Index 32 moves to the second mask as bit (index - 32): 32 sets 1, 33 sets 2,
                    // 34 sets 4 and 35 sets 8.
                    presentMask2 |= 1;
                    continue;
                case 33:
                    // Unlike elements 1 to 32, the list elements are read with the non-nullable
                    // call. Each uses the serializer fetched from the lazy table at the same
                    // index.
                    topics = (List) input.decodeSerializableElement(descriptor, 33, (KSerializer) lazySerializers[33].getValue(), topics);
                    presentMask2 |= 2;
                    continue;
                case 34:
                    keywords = (List) input.decodeSerializableElement(descriptor, 34, (KSerializer) lazySerializers[34].getValue(), keywords);
                    presentMask2 |= 4;
                    continue;
                case 35:
                    bibleReferences = (List) input.decodeSerializableElement(descriptor, 35, (KSerializer) lazySerializers[35].getValue(), bibleReferences);
                    presentMask2 |= 8;
                    continue;
                default:
                    // Any index outside 0 to 35 means the decoder reported an element this
                    // descriptor does not list.
                    throw new UnknownFieldException(index);
            }
        }
        // Reached only after -1 ends the loop; an exception thrown inside the loop skips it.
        input.endStructure(descriptor);
        // Arguments go in this order: both masks, then id, then the fields in descriptor order
        // from 1 to 35. This is not the order in which the locals were declared, so keep the call
        // aligned with the descriptor.
        return new Book(presentMask, presentMask2, id, inventoryNum, titleRu, titleOriginal, series, langOfBook, langOriginal,
                authorRu, authorInOriginalLang, writingYear, transferYear, translators, explanationRu, applications,
                dimensions, publicationYear, editionNum, publishingHouse, isbn1, isbn2, abstractText, coverPhotoUuid,
                coverPhotoUrl, ageOfReader, quantity, pagesQuantity, isOnHand, genre, documentType, condition, location,
                shelve, issueInfo, topics, keywords, bibleReferences);
    }

    /**
     * Returns one serializer per element index, in descriptor order. Index 0 is the plain Int
     * serializer. Indices 1 to 32 are wrapped by CollectionUtils.nullable, to match the nullable
     * decode calls in deserialize. Indices 33 to 35 come unwrapped from the lazy table.
     */
    @Override
    public final KSerializer[] childSerializers() {
        Lazy[] aVarArr;
        aVarArr = Book.LAZY_SERIALIZERS;
        // A new array is built on each call. Its length must stay 36, and its positions must match
        // the addElement order.
        return new KSerializer[]{IntSerializer.INSTANCE, CollectionUtils.nullable(StringSerializer.INSTANCE), CollectionUtils.nullable(StringSerializer.INSTANCE), CollectionUtils.nullable(StringSerializer.INSTANCE), CollectionUtils.nullable(StringSerializer.INSTANCE), CollectionUtils.nullable(StringSerializer.INSTANCE), CollectionUtils.nullable(StringSerializer.INSTANCE), CollectionUtils.nullable(StringSerializer.INSTANCE), CollectionUtils.nullable(StringSerializer.INSTANCE), CollectionUtils.nullable(IntSerializer.INSTANCE), CollectionUtils.nullable(IntSerializer.INSTANCE), CollectionUtils.nullable(StringSerializer.INSTANCE), CollectionUtils.nullable(StringSerializer.INSTANCE), CollectionUtils.nullable(StringSerializer.INSTANCE), CollectionUtils.nullable(StringSerializer.INSTANCE), CollectionUtils.nullable(IntSerializer.INSTANCE), CollectionUtils.nullable(IntSerializer.INSTANCE), CollectionUtils.nullable(StringSerializer.INSTANCE), CollectionUtils.nullable(StringSerializer.INSTANCE), CollectionUtils.nullable(StringSerializer.INSTANCE), CollectionUtils.nullable(StringSerializer.INSTANCE), CollectionUtils.nullable(StringSerializer.INSTANCE), CollectionUtils.nullable(StringSerializer.INSTANCE), CollectionUtils.nullable(StringSerializer.INSTANCE), CollectionUtils.nullable(IntSerializer.INSTANCE), CollectionUtils.nullable(IntSerializer.INSTANCE), CollectionUtils.nullable(BooleanSerializer.INSTANCE), CollectionUtils.nullable(NamedValueSerializer.INSTANCE), CollectionUtils.nullable(NamedValueSerializer.INSTANCE), CollectionUtils.nullable(NamedValueSerializer.INSTANCE), CollectionUtils.nullable(NamedValueSerializer.INSTANCE), CollectionUtils.nullable(NamedValueSerializer.INSTANCE), CollectionUtils.nullable(IssueInfoSerializer.INSTANCE), (KSerializer) aVarArr[33].getValue(), (KSerializer) aVarArr[34].getValue(), (KSerializer) aVarArr[35].getValue()};
    }

    @Override
    public final SerialDescriptor getDescriptor() {
        // The shared descriptor built in the static block; callers get the same instance every
        // time.
        return descriptor;
    }
}
