/*
 * Runs EsHighLevelService against a live Elasticsearch, using the context's RestHighLevelClient
 * for setup and cleanup. Every test writes into the single index INDEX, and dropIndex deletes it
 * after each test, so no test sees another's documents. The search tests first call seedGoods,
 * which creates an explicit mapping, adds four documents and refreshes, then check hit order,
 * paging, counts and the distance fields added to hits.
 */
package com.quavoto.es.service;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.quavoto.dto.LifeSubsidyActivityEsDTO;
import com.quavoto.entity.UserInfo;
import com.quavoto.es.entity.PackPage;
import com.quavoto.es.entity.SearchCondition;
import com.quavoto.es.entity.SearchTerm;
import com.quavoto.es.entity.SearchTerm.SignEnum;
import com.quavoto.es.entity.SortModel;

import java.io.IOException;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.elasticsearch.ElasticsearchStatusException;
import org.elasticsearch.action.admin.indices.create.CreateIndexRequest;
import org.elasticsearch.action.admin.indices.delete.DeleteIndexRequest;
import org.elasticsearch.action.admin.indices.refresh.RefreshRequest;
import org.elasticsearch.action.support.IndicesOptions;
import org.elasticsearch.client.RequestOptions;
import org.elasticsearch.client.RestHighLevelClient;
import org.elasticsearch.common.xcontent.XContentType;
import org.elasticsearch.index.query.BoolQueryBuilder;
import org.elasticsearch.index.query.QueryBuilders;
import org.elasticsearch.search.sort.SortBuilder;
import org.elasticsearch.search.sort.SortBuilders;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.test.context.SpringBootTest;

@SpringBootTest
class EsHighLevelServiceTest {

    private static final String INDEX = "tomato-test-goods";

    @Autowired
    private EsHighLevelService es;

    @Autowired
    private RestHighLevelClient client;

    @AfterEach
    void dropIndex() throws IOException {
        // lenientExpandOpen ignores a missing index, so cleanup still succeeds after a test that
        // dropped the index itself or never created it.
        client.indices().delete(new DeleteIndexRequest(INDEX).indicesOptions(IndicesOptions.lenientExpandOpen()),
                RequestOptions.DEFAULT);
    }

    private void refresh() throws IOException {
        // Search sees new documents only after a refresh, while a get by id already sees them,
        // which is why the document tests read back without calling this.
        client.indices().refresh(new RefreshRequest(INDEX), RequestOptions.DEFAULT);
    }

    /**
     * a at the centre, d 951 m east of it, b 1.1 km north, c 11 km north.
     */
    private void seedGoods() throws Exception {
        // keyword fields match terms exactly and can be sorted; location is a geo_point for
        // distance queries; goods is nested, so each sku and price pair is matched as one object.
        // price, sortScore and title are mapped on the fly, and title, as text, matches single
        // words.
        client.indices().create(new CreateIndexRequest(INDEX).mapping(INDEX, "{\"properties\":{\"nickName\":{\"type\":\"keyword\"},"
                + "\"type\":{\"type\":\"keyword\"},\"location\":{\"type\":\"geo_point\"},"
                + "\"goods\":{\"type\":\"nested\",\"properties\":{\"sku\":{\"type\":\"keyword\"}}}}}", XContentType.JSON),
                RequestOptions.DEFAULT);
        // "id" names the field whose value becomes each document's id; c has no goods at all, and
        // that matters to the "not s2" count below.
        assertTrue(es.addDocs(INDEX, "id", "["
                + "{\"id\":\"1\",\"nickName\":\"a\",\"type\":\"x\",\"price\":30,\"sortScore\":0,\"title\":\"red apple\","
                + "\"location\":\"31.2,121.4\",\"goods\":[{\"sku\":\"s1\",\"price\":5},{\"sku\":\"s2\",\"price\":50}]},"
                + "{\"id\":\"2\",\"nickName\":\"b\",\"type\":\"x\",\"price\":10,\"sortScore\":0,\"title\":\"green apple\","
                + "\"location\":\"31.21,121.4\",\"goods\":[{\"sku\":\"s1\",\"price\":20},{\"sku\":\"s2\",\"price\":1}]},"
                + "{\"id\":\"3\",\"nickName\":\"c\",\"type\":\"y\",\"price\":20,\"sortScore\":100,\"title\":\"red cherry\","
                + "\"location\":\"31.3,121.4\"},"
                + "{\"id\":\"4\",\"nickName\":\"d\",\"type\":\"z\",\"price\":40,\"sortScore\":0,\"title\":\"yellow pear\","
                + "\"location\":\"31.2,121.41\"}]"));
        refresh();
    }

    private List<SearchTerm> terms(String field, SignEnum sign, String... values) {
        // The condition test passes "x,y" as one value and gets the same match as passing "x" and
        // "y" separately here.
        return es.generateOrvValuesSearchTermList(field, sign, null, values);
    }

    private List<SortModel> sort(String field, String by) {
        SortModel sort = new SortModel();
        sort.setSortField(field);
        sort.setSortBy(by);
        return Collections.singletonList(sort);
    }

    private SearchCondition condition(List<List<SearchTerm>> termLists) {
        SearchCondition cond = new SearchCondition();
        cond.setIndex(INDEX);
        cond.setSearchTermList(termLists);
        cond.setPage(1);
        // A size of 2 makes the three type x or y hits span two pages.
        cond.setSize(2);
        return cond;
    }

    @Test
    void documentsAreMergedReadUpdatedAndDeleted() throws Exception {
        // Writing to id 1 a second time merges fields: title survives and price is added, as the
        // later read shows.
        assertTrue(es.addDoc(INDEX, "1", "{\"id\":\"1\",\"title\":\"red\"}"));
        assertTrue(es.addDoc(INDEX, "1", "{\"price\":3}"));
        assertTrue(es.updateDoc(INDEX, "1", "{\"price\":4}"));
        assertEquals(JSON.parseObject("{\"id\":\"1\",\"title\":\"red\",\"price\":4}"), JSON.parseObject(es.getDoc(INDEX, "1")));
        // Asks for ids 2 and 1; the absent 2 is left out rather than returned as null.
        assertEquals(JSON.parseArray("[{\"id\":\"1\",\"title\":\"red\",\"price\":4}]"), JSON.parseArray(es.multiGetDoc(INDEX, "2", "1")));
        // Updating a document that does not exist throws instead of returning false.
        assertThrows(ElasticsearchStatusException.class, () -> es.updateDoc(INDEX, "2", "{\"price\":1}"));

        assertTrue(es.deleteDoc(INDEX, "1"));
        // A second delete of the same id answers false, and getDoc answers null for the gone
        // document.
        assertFalse(es.deleteDoc(INDEX, "1"));
        assertNull(es.getDoc(INDEX, "1"));
        assertTrue(es.dropIndex(INDEX));
    }

    @Test
    void addDocsWritesNothingWhenADocumentLacksItsId() throws Exception {
        // "code" names the id field here, so this document is stored under id "a" and keeps code
        // in its source.
        assertTrue(es.addDocs(INDEX, "code", Collections.singletonList(JSON.parseObject("{\"code\":\"a\"}"))));
        // A null id field falls back to "id", and the null value of v is still written as a key.
        assertTrue(es.addDocs(INDEX, null, "[{\"id\":\"b\",\"v\":null}]"));
        // The second document lacks an id, so the call returns false and c is not written either.
        assertFalse(es.addDocs(INDEX, null, "[{\"id\":\"c\"},{\"name\":\"no id\"}]"));
        assertEquals("{\"code\":\"a\"}", es.getDoc(INDEX, "a"));
        assertTrue(JSON.parseObject(es.getDoc(INDEX, "b")).containsKey("v"));
        assertNull(es.getDoc(INDEX, "c"));
    }

    @Test
    void searchJoinsTermListsAndSortsPlainNestedAndByDistance() throws Exception {
        seedGoods();
        List<List<SearchTerm>> typeNotC = Arrays.asList(terms("type", SignEnum.eq, "x", "y"), terms("nickName", SignEnum.neq, "c"));
        // Type x or y minus c leaves a at price 30 and b at price 10, so b comes first; each hit
        // is only its nickName object, joined with no separator.
        assertEquals("{\"nickName\":\"b\"}{\"nickName\":\"a\"}", es.search(INDEX, 1, 10, typeNotC, sort("price", "asc"), "nickName"));
        // Page 2 with size 1 holds the second hit, a.
        assertEquals("{\"nickName\":\"a\"}", es.search(INDEX, 2, 1, typeNotC, sort("price", "asc"), "nickName"));

        // the cheapest s1 of each: a's costs 5, b's 20, though b holds the cheapest item of all
        List<SearchTerm> typeOrSku = terms("type", SignEnum.eq, "x");
        // Appending to the same list puts the sku term in the type term's group.
        typeOrSku.addAll(terms("goods.sku", SignEnum.eq, "s1"));
        // a comes first only because the sort reads just the s1 items; sorting all items would put
        // b first, since b has an item priced 1.
        assertEquals("{\"nickName\":\"a\"}{\"nickName\":\"b\"}", es.search(INDEX, 1, 10,
                Collections.singletonList(typeOrSku), sort("nested:goods.price", "asc"), "nickName"));

        // The value gives the centre 31.2,121.4 and a 2 km radius, which keeps a, d and b and
        // drops c, 11 km away.
        List<List<SearchTerm>> near = Collections.singletonList(terms("location", SignEnum.geo, "31.2,121.4:2&km"));
        // Ascending distance gives a at 0, then d at 951 m, then b at 1.1 km.
        assertEquals("{\"nickName\":\"a\"}{\"nickName\":\"d\"}{\"nickName\":\"b\"}",
                es.search(INDEX, 1, 10, near, sort("geo:location", "asc"), "nickName"));
    }

    @Test
    void searchByConditionPagesFreeTextAndNestedFields() throws Exception {
        seedGoods();
        SearchCondition cond = condition(Collections.singletonList(terms("type", SignEnum.eq, "x,y")));
        cond.setSortModelList(sort("price", "desc"));
        PackPage<UserInfo> page = es.search(cond, UserInfo.class);
        assertEquals(3L, page.getTotal());
        assertEquals(2, page.getPages());
        // Price descending over a 30, b 10 and c 20 puts a and c on page 1; b is on page 2.
        assertEquals(Arrays.asList("a", "c"), page.getList().stream().map(UserInfo::getNickName).collect(Collectors.toList()));

        cond.setText("red apple");
        // Only a's title holds both words; "red cherry" and "green apple" each hold one and are
        // not counted.
        assertEquals(1L, es.countDataByCond(cond));
        assertEquals("a", ((PackPage<UserInfo>) es.search(cond, UserInfo.class)).getList().get(0).getNickName());

        // Only b has an item priced below 2 (its s2 at 1), so one document matches.
        SearchCondition nested = condition(Arrays.asList(terms("goods.sku", SignEnum.eq, "s2"), terms("goods.price", SignEnum.lt, "2")));
        assertEquals(1L, es.countDataByCond(nested));
        // A null class makes the page list hold JSONObject hits.
        assertEquals("b", ((PackPage<JSONObject>) es.search(nested, null)).getList().get(0).getString("nickName"));
        // a and b both hold an s2 item, so only c, with no goods, matches "not s2".
        assertEquals(1L, es.countDataByCond(condition(Arrays.asList(terms("type", SignEnum.eq, "x,y"), terms("goods.sku", SignEnum.neq, "s2")))));

        SearchCondition empty = condition(new ArrayList<>());
        // An empty term list answers null instead of matching all documents.
        assertNull(es.search(empty, UserInfo.class));
        assertNull(es.countDataByCond(empty));
    }

    @Test
    void aThirdSortByDistanceShowsMetresBelowOneKilometreAndKilometresAbove() throws Exception {
        seedGoods();
        // e has no location, so the distance sort has nothing to measure for it.
        assertTrue(es.addDoc(INDEX, "5", "{\"id\":\"5\",\"nickName\":\"e\",\"type\":\"z\",\"price\":50}"));
        refresh();
        List<SortBuilder> sorts = Arrays.asList(SortBuilders.fieldSort("type"), SortBuilders.fieldSort("price"),
                SortBuilders.geoDistanceSort("location", 31.2, 121.4));
        // b is type x, and d and e are type z; inside z, the price sort puts d at 40 before e at
        // 50.
        List<Map> found = es.searchByBuilder(INDEX, 1, 10, QueryBuilders.boolQuery().must(QueryBuilders.termsQuery("nickName", "b", "d", "e")), sorts, null);
        assertEquals(Arrays.asList("b", "d", "e"), found.stream().map(x -> x.get("nickName")).collect(Collectors.toList()));
        // Distances of a kilometre or more show in km with one decimal, and shorter ones in whole
        // metres.
        assertEquals("1.1km", found.get(0).get("distanceShow"));
        assertEquals("951m", found.get(1).get("distanceShow"));
        assertTrue(Double.parseDouble((String) found.get(1).get("distance")) > 950);
        // A hit without a location gets no distanceShow.
        assertFalse(found.get(2).containsKey("distanceShow"));
    }

    @Test
    void customSortBlendsRelevanceWithSortScore() throws Exception {
        seedGoods();
        // a is ten times as relevant as c, c has the higher sortScore
        BoolQueryBuilder query = QueryBuilders.boolQuery()
                .should(QueryBuilders.constantScoreQuery(QueryBuilders.termQuery("nickName", "a")).boost(10))
                .should(QueryBuilders.constantScoreQuery(QueryBuilders.termQuery("nickName", "c")).boost(1));
        // A weight of 0.9 lets sortScore win, so c with its score of 100 comes first; at 0.01,
        // relevance wins and a leads.
        assertEquals("c", es.searchSortCust(INDEX, 1, 10, query, null, null, new BigDecimal("0.9")).get(0).get("nickName"));
        assertEquals("a", es.searchSortCust(INDEX, 1, 10, query, null, null, new BigDecimal("0.01")).get(0).get("nickName"));
        // With no weight given, a still leads.
        assertEquals("a", es.searchSortCust(INDEX, 1, 10, query, null, null, null).get(0).get("nickName"));
    }

    @Test
    void updateDoc2WritesTheActivityAndUpdateDocByOneItsRemark() throws Exception {
        assertTrue(es.addDoc(INDEX, "9", "{\"id\":\"9\"}"));
        LifeSubsidyActivityEsDTO dto = new LifeSubsidyActivityEsDTO();
        dto.setBusssineData(new LifeSubsidyActivityEsDTO.BusssineData());
        dto.getBusssineData().setRemark("old");
        // The DTO's busssineData is written into document 9 beside its id.
        assertTrue(es.updateDoc2(INDEX, "9", dto));
        assertEquals("old", JSON.parseObject(es.getDoc(INDEX, "9")).getJSONObject("busssineData").getString("remark"));
        assertTrue(es.updateDocByOne(INDEX, "9", "new"));
        // Only the remark changes; id and the rest of the document are kept.
        assertEquals(JSON.parseObject("{\"id\":\"9\",\"busssineData\":{\"remark\":\"new\"}}"), JSON.parseObject(es.getDoc(INDEX, "9")));
    }
}
