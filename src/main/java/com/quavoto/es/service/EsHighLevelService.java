/*
 * Wraps a Spring-injected Elasticsearch RestHighLevelClient to read, write, delete and search
 * documents, and turns the responses into JSON strings, maps or paged beans. Writes go through
 * IndexRequest, UpdateRequest (in places as an upsert) or BulkRequest, and every write request
 * passes the index name as the mapping type as well. Searches build a BoolQueryBuilder from nested
 * lists of SearchTerm in one of two ways: through buildQueryBuilder and convertQueryBuilder with
 * string signs, or through getBoolQueryBuilder with SignEnum values. They then add sort builders,
 * from/size paging and an optional source-field include list. Most reads, searches and counts
 * share the PRIMARY_FIRST environment flag, and most writes and searches share the fixed 3000 ms
 * timeout.
 */
package com.quavoto.es.service;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.serializer.SerializerFeature;
import com.google.common.collect.Lists;
import com.quavoto.dto.LifeSubsidyActivityEsDTO;
import com.quavoto.es.entity.PackPage;
import com.quavoto.es.entity.SearchCondition;
import com.quavoto.es.entity.SearchTerm;
import com.quavoto.es.entity.SortModel;

import java.io.IOException;
import java.lang.reflect.InvocationTargetException;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import org.apache.lucene.search.join.ScoreMode;
import org.elasticsearch.action.DocWriteResponse;
import org.elasticsearch.action.admin.indices.delete.DeleteIndexRequest;
import org.elasticsearch.action.bulk.BulkRequest;
import org.elasticsearch.action.bulk.BulkResponse;
import org.elasticsearch.action.delete.DeleteRequest;
import org.elasticsearch.action.delete.DeleteResponse;
import org.elasticsearch.action.get.GetRequest;
import org.elasticsearch.action.get.GetResponse;
import org.elasticsearch.action.get.MultiGetItemResponse;
import org.elasticsearch.action.get.MultiGetRequest;
import org.elasticsearch.action.get.MultiGetResponse;
import org.elasticsearch.action.index.IndexRequest;
import org.elasticsearch.action.search.SearchRequest;
import org.elasticsearch.action.search.SearchResponse;
import org.elasticsearch.action.support.master.AcknowledgedResponse;
import org.elasticsearch.action.support.replication.ReplicationResponse;
import org.elasticsearch.action.update.UpdateRequest;
import org.elasticsearch.action.update.UpdateResponse;
import org.elasticsearch.client.RequestOptions;
import org.elasticsearch.client.RestHighLevelClient;
import org.elasticsearch.client.core.CountRequest;
import org.elasticsearch.client.core.CountResponse;
import org.elasticsearch.common.unit.DistanceUnit;
import org.elasticsearch.common.unit.TimeValue;
import org.elasticsearch.common.xcontent.XContentType;
import org.elasticsearch.index.query.BoolQueryBuilder;
import org.elasticsearch.index.query.GeoDistanceQueryBuilder;
import org.elasticsearch.index.query.MultiMatchQueryBuilder;
import org.elasticsearch.index.query.QueryBuilder;
import org.elasticsearch.index.query.QueryBuilders;
import org.elasticsearch.index.query.functionscore.FunctionScoreQueryBuilder;
import org.elasticsearch.index.query.functionscore.ScoreFunctionBuilders;
import org.elasticsearch.script.Script;
import org.elasticsearch.search.SearchHit;
import org.elasticsearch.search.SearchHits;
import org.elasticsearch.search.builder.SearchSourceBuilder;
import org.elasticsearch.search.sort.FieldSortBuilder;
import org.elasticsearch.search.sort.GeoDistanceSortBuilder;
import org.elasticsearch.search.sort.NestedSortBuilder;
import org.elasticsearch.search.sort.SortBuilder;
import org.elasticsearch.search.sort.SortBuilders;
import org.elasticsearch.search.sort.SortOrder;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.cloud.context.config.annotation.RefreshScope;
import org.springframework.stereotype.Service;
import org.springframework.util.StringUtils;

/**
 * es查询操作
 *
 * */
@RefreshScope
@Service
public class EsHighLevelService {
    private static final Logger logger = LoggerFactory.getLogger(EsHighLevelService.class);

    /**
     * high-level-client客户端
     *
     */
    @Autowired
    private RestHighLevelClient highLevelClient;
    /**
     * 请求超时时间
     */
    private static final long TIMEOUT_MILLISECOND = 3000L;

    /**
     * Read once, when the class loads, from the process environment. When it is unset or exactly
     * "1", the get, mget, search and count paths add the _primary_first preference. Any other
     * value leaves shard selection to the cluster default.
     */
    private static final String PRIMARY_FIRST = System.getenv("PRIMARY_FIRST");

    /**
     * Shared default options for the client calls. updateDoc2 and updateDocByOne pass
     * RequestOptions.DEFAULT directly, which refers to the same object.
     */
    private static final RequestOptions COMMON_OPTIONS = RequestOptions.DEFAULT;

    /**
     * 通过docid获取doc
     *
     */
    public String getDoc(String index, String id) {
        // No type or timeout is set for a single get. The result is the document's raw _source
        // JSON text.
        GetRequest request = new GetRequest(index).id(id);
        if (PRIMARY_FIRST == null || PRIMARY_FIRST.equals("1")) {
            request.preference("_primary_first");
        }
        // An IOException is logged and swallowed, so the method returns null instead of throwing.
        GetResponse response = null;
        try {
            response = highLevelClient.get(request, COMMON_OPTIONS);
        } catch (IOException e) {
            logger.error("EsHighLevelService.getDoc error:", e);
        }
        if (response == null) {
            return null;
        }
        return response.getSourceAsString();
    }


    /**
     * 通过多个docid批量获取doc
     *
     */
    public String multiGetDoc(String index, String... ids) {
        // Each id becomes one item, with the index name also used as the type. All items share the
        // single preference set below.
        MultiGetRequest request = new MultiGetRequest();
        for (String id : ids) {
            request.add(new MultiGetRequest.Item(index, index, id));
        }
        if (PRIMARY_FIRST == null || PRIMARY_FIRST.equals("1")) {
            request.preference("_primary_first");
        }
        MultiGetResponse response = null;
        try {
            response = highLevelClient.mget(request, COMMON_OPTIONS);
        } catch (IOException e) {
            logger.error("EsHighLevelService.multiGetDoc error:", e);
        }
        if (response == null) {
            return null;
        }
        // Items whose source string is null are dropped. Example: ids a, b and c where b has no
        // source yield a two-element list for a and c, in response order.
        List<JSONObject> dataList = new ArrayList<>();
        for (MultiGetItemResponse multiGetItemResponse : response) {
            String source = multiGetItemResponse.getResponse().getSourceAsString();
            if (null != source) {
                dataList.add(JSONObject.parseObject(source));
            }
        }

        // ArrayList.toString wraps the JSON text of each JSONObject in brackets, separated by a
        // comma and a space, so the result reads as a JSON array.
        return dataList.toString();
    }


    /**
     * 增加或替换doc
     *
     */
    public boolean addDoc(String index, String id, String json) {
        // The same IndexRequest serves as both the partial doc and the upsert body. An existing
        // document gets these JSON fields merged into its stored source, while a missing one is
        // created with exactly this JSON.
        IndexRequest source = new IndexRequest(index,  index, id).source(json, XContentType.JSON);
        UpdateRequest request = new UpdateRequest(index,  index, id).doc(source).upsert(source);
        UpdateResponse response = null;
        try {
            // CREATED, UPDATED and NOOP all count as success, NOOP meaning the merge changed
            // nothing. Any other result, or an IOException, falls through to false.
            response = highLevelClient.update(request, COMMON_OPTIONS);
            if (response.getResult() == DocWriteResponse.Result.CREATED) {
                return true;
            } else if (response.getResult() == DocWriteResponse.Result.UPDATED) {
                return true;
            } else if (response.getResult() == DocWriteResponse.Result.NOOP) {
                return true;
            }
        } catch (IOException e) {
            logger.error("EsHighLevelService.addDoc error:", e);
        }
        return false;
    }


    /**
     * 批量增加或替换doc
     *
     */
    public boolean addDocs(String index, String idName, List<JSONObject> docList) throws Exception {
        //=====批量处理入库数据
        TimeValue timeValue = TimeValue.timeValueMillis(TIMEOUT_MILLISECOND);
        // The 3000 ms timeout is set once on the bulk request and covers the whole batch.
        BulkRequest bulkRequest = new BulkRequest();
        bulkRequest.timeout(timeValue);

        // An empty idName falls back to the field "id". Each document's own value of that field
        // becomes its Elasticsearch id.
        idName = StringUtils.isEmpty(idName) ? "id" : idName;
        for (JSONObject doc : docList) {
            String id = doc.getString(idName);
            // A single document without an id aborts the whole batch before anything is sent, and
            // the method returns false.
            if (StringUtils.isEmpty(id)) {
                return false;
            }
            // Each document is sent as a full IndexRequest, which replaces any stored document
            // with that id. WriteMapNullValue keeps keys whose value is null in the serialized
            // source.
            String source = JSONObject.toJSONString(doc, SerializerFeature.WriteMapNullValue);
            IndexRequest indexRequest = new IndexRequest(index,  index, id).source(source, XContentType.JSON);
            bulkRequest.add(indexRequest);
        }
        // An IOException from the bulk call propagates to the caller. A single failed item makes
        // the result false, even though the other items may already have been written.
        BulkResponse response = highLevelClient.bulk(bulkRequest, COMMON_OPTIONS);
        return !response.hasFailures();
    }


    /**
     * 批量增加或替换doc
     *
     */
    public boolean addDocs(String index, String idName, String json) throws Exception {
        // Expects a JSON array of objects. The request is logged in full only when parsing
        // produced a list.
        List<JSONObject> docList = JSON.parseArray(json, JSONObject.class);
        if (null != docList) {
            logger.info("EsHighLevelService.addDocs; index=" + index + "; idName=" + idName + "; json=" + json);
        }
        return addDocs(index, idName, docList);
    }


    /**
     * 根据id更新doc
     * 若results为UPDATED或没有失败的分片，则返回true。否则为false
     *
     */
    public boolean updateDoc(String index, String id, String json) throws Exception {

        TimeValue timeValue = TimeValue.timeValueMillis(TIMEOUT_MILLISECOND);

        // No upsert is attached here, unlike addDoc, so the JSON is only merged into an existing
        // document. The timeout is set on the update request itself.
        IndexRequest source = new IndexRequest(index ,index, id).source(json, XContentType.JSON);
        UpdateRequest request = new UpdateRequest(index,  index,id).timeout(timeValue).doc(source);
        UpdateResponse updateResponse = highLevelClient.update(request, COMMON_OPTIONS);

        // failed stays 0 unless the shard info reports no failure details but does carry a failed
        // count.
        int failed = 0;
        ReplicationResponse.ShardInfo shardInfo = updateResponse.getShardInfo();
        if (null != shardInfo) {
            ReplicationResponse.ShardInfo.Failure[] failures = shardInfo.getFailures();
            // Per-shard failures become one Exception whose message joins every reason, each
            // followed by "; ". Example: two failures give "r1; r2; ".
            if (null != failures && 0 < failures.length) {
                StringBuilder reason = new StringBuilder();
                for (ReplicationResponse.ShardInfo.Failure f : failures) {
                    reason.append(f.reason() + "; ");
                }
                throw new Exception(reason.toString());
            } else {
                failed = shardInfo.getFailed();
            }
        }

        // Returns true when the document was UPDATED or when no shard failed. A NOOP result with
        // zero failed shards therefore also returns true.
        return (updateResponse.getResult() == DocWriteResponse.Result.UPDATED) || 0 == failed;
    }

    /**
     * 删除索引doc
     *
     */
    public boolean deleteDoc(String index, String id) {
        logger.info("EsHighLevelService.deleteDoc; index=" + index + "; id=" + id);
        TimeValue timeValue = TimeValue.timeValueMillis(TIMEOUT_MILLISECOND);
        // The type is the index name, as in the other writes, and the shared 3000 ms timeout
        // applies.
        DeleteRequest request = new DeleteRequest(index).type(index).id(id).timeout(timeValue);
        DeleteResponse deleteResponse = null;
        try {
            deleteResponse = highLevelClient.delete(request, COMMON_OPTIONS);
        } catch (IOException e) {
            logger.error("EsHighLevelService.deleteDoc error:", e);
        }
        if (deleteResponse == null) {
            return false;
        }
        // Only DELETED counts as success. A NOT_FOUND result and a swallowed IOException both
        // return false.
        return DocWriteResponse.Result.DELETED == deleteResponse.getResult();
    }

    /**
     *  普通查询
     *
     */
    public String search(String index, Integer page, Integer size, List<List<SearchTerm>> searchTermList,
                         List<SortModel> sortModelList, String returnFields) {
        // allTerms collects every term from every group. The geo and nested sort builders later
        // look up the query values they need in this list.
        List<SearchTerm> allTerms = new ArrayList<>();
        BoolQueryBuilder queryBuilder = QueryBuilders.boolQuery();
        // Each inner list becomes its own bool query. With several groups, every group is added as
        // a must clause, so the groups are ANDed together. With a single group, that group's bool
        // query replaces the outer one outright.
        for (List<SearchTerm> andTerms : searchTermList) {
            BoolQueryBuilder andQueryBuilder = QueryBuilders.boolQuery();
            for (SearchTerm term : andTerms) {
                // Passing true routes positive signs into should clauses, while neq, nex and nem
                // always become mustNot clauses. In a group that has no must clause, at least one
                // should must match, so the positive terms in a group act as alternatives.
                buildQueryBuilder(andQueryBuilder, term.getField(), term.getValue(), term.getSign().name(), true);
            }
            if (1 < searchTermList.size()) {
                queryBuilder.must(andQueryBuilder);
            } else {
                queryBuilder = andQueryBuilder;
            }
            allTerms.addAll(andTerms);
        }


        TimeValue timeValue = TimeValue.timeValueMillis(TIMEOUT_MILLISECOND);
        SearchSourceBuilder requestBuilder = new SearchSourceBuilder().timeout(timeValue).query(queryBuilder);
        SearchRequest request = new SearchRequest(new String[]{index}).source(requestBuilder);
        if (PRIMARY_FIRST == null || PRIMARY_FIRST.equals("1")) {
            request.preference("_primary_first");
        }
        // The three-argument buildSortBuilderList is used here so that geo and nested sort
        // prefixes can read their origin or filter from the query terms.
        List<SortBuilder> sortBuilderList = null;
        if (null != sortModelList && !sortModelList.isEmpty()) {
            sortBuilderList = new ArrayList<>();
            for (SortModel sort : sortModelList) {
                buildSortBuilderList(sortBuilderList, sort, allTerms);
            }
        }
        if (null != sortBuilderList) {
            for (SortBuilder sortBuilder : sortBuilderList) {
                requestBuilder.sort(sortBuilder);
            }
        }
        // Pages start at 1. Example: page 3 with size 20 gives from = (3 - 1) * 20 = 40.
        int startIndex = (page.intValue() - 1) * size.intValue();
        requestBuilder.size(size.intValue()).from(startIndex);
        if (!StringUtils.isEmpty(returnFields)) {
            // Only the comma-separated fields are fetched from _source, with no exclude list.
            requestBuilder.fetchSource(returnFields.split(","), null);
        }
        String result = null;
        try {
            SearchResponse search = this.highLevelClient.search(request, COMMON_OPTIONS);
            SearchHits searchHits = search.getHits();
            SearchHit[] hits = searchHits.getHits();
            for (SearchHit searchHit : hits) {
                // Hit sources are concatenated as JSON texts with no separator or brackets, so two
                // hits give {...}{...}. When there are no hits, result stays null.
                result = (null == result ? "" : result) + JSONObject.toJSONString(searchHit.getSourceAsMap());
            }
        } catch (Exception e) {
            // Errors are logged but not thrown, so the caller receives null, just as for an empty
            // result.
            if ((e instanceof InvocationTargetException) || (e instanceof IllegalAccessException)) {
                logger.error("es解析实体出错_" + searchTermList + "_" + e.getMessage(), e);
            } else {
                logger.error("es查询出错_" + searchTermList + "_" + e.getMessage(), e);
            }
        }
        return result;
    }


    /**
     * 通用查询方法
     *
     */
    public <T> PackPage search(SearchCondition cond, Class<T> beanType) throws Exception {
        // A null condition, an empty term list or a null query returns null before any request is
        // made.
        if (cond == null) {
            return null;
        }
        String index = cond.getIndex();
        List<List<SearchTerm>> orTermsList = cond.getSearchTermList();
        if (null == orTermsList || orTermsList.isEmpty()) {
            return null;
        }
        // All groups are ANDed flat here (see getBoolQueryBuilder), unlike the list-based search
        // above.
        BoolQueryBuilder queryBuilder = getBoolQueryBuilder(cond);
        if (null == queryBuilder) {
            return null;
        }
        // 构建请求
        TimeValue timeValue = TimeValue.timeValueMillis(TIMEOUT_MILLISECOND);
        SearchSourceBuilder requestBuilder = new SearchSourceBuilder().timeout(timeValue).query(queryBuilder);
        SearchRequest request = new SearchRequest(new String[]{index}).source(requestBuilder);
        if (PRIMARY_FIRST == null || PRIMARY_FIRST.equals("1")) {
            request.preference("_primary_first");
        }
        List<SortBuilder> sortBuilderList = null;
        List<SortModel> sortModelList = cond.getSortModelList();
        if (null != sortModelList && !sortModelList.isEmpty()) {
            sortBuilderList = new ArrayList<>();
            for (SortModel sort : sortModelList) {
                // The two-argument sort builder takes the field, direction and any nested sort
                // straight from the SortModel. There is no geo handling and no filter derived from
                // the terms.
                buildSortBuilderList(sortBuilderList, sort);
            }
        }
        if (null != sortBuilderList) {
            for (SortBuilder sortBuilder : sortBuilderList) {
                requestBuilder.sort(sortBuilder);
            }
        }
        // The paging rule matches the other searches: page 2 with size 10 gives from = 10.
        int startIndex = (cond.getPage().intValue() - 1) * cond.getSize().intValue();
        requestBuilder.size(cond.getSize().intValue()).from(startIndex);

        String returnFields = cond.getReturnFields();
        if (!StringUtils.isEmpty(returnFields)) {
            requestBuilder.fetchSource(returnFields.split(","), null);
        }

        PackPage<T> result = new PackPage<>();
        result.setTotal(0L);
        result.setPages(0);
        try {
            SearchResponse search = this.highLevelClient.search(request, COMMON_OPTIONS);
            SearchHits searchHits = search.getHits();
            SearchHit[] hits = searchHits.getHits();
            List<JSONObject> resultList = new ArrayList<>();
            // If hits is null, the page keeps total 0, pages 0 and no list.
            if (!Objects.isNull(hits)) {
                for (SearchHit searchHit : hits) {
                    Map<String, Object> sourceMap = searchHit.getSourceAsMap();
                    JSONObject object = new JSONObject();
                    // Each source map is copied into a JSONObject so that fastjson can
                    // re-serialize it and map it onto beanType.
                    for (String field : sourceMap.keySet()) {
                        object.put(field, sourceMap.get(field));
                    }
                    resultList.add(object);
                }
                long total = searchHits.getTotalHits();
                // Pages round up. Example: total 45 with size 20 gives ceil(2.25) = 3.
                int pages = (int) Math.ceil(total / Double.valueOf(cond.getSize().intValue()));

                // With a bean type, the list round-trips through JSON text into instances of that
                // class. Without one, the raw JSONObject list is returned through an unchecked
                // cast.
                if (null != beanType) {
                    result.setList(JSONObject.parseArray(JSONObject.toJSONString(resultList), beanType));
                } else {
                    result.setList((List<T>) resultList);
                }
                result.setTotal(total);
                result.setPages(pages);
            }
        } catch (Exception e) {
            if ((e instanceof InvocationTargetException) || (e instanceof IllegalAccessException)) {
                logger.error("es解析实体出错msg:{},e:{}", e.getMessage(), e);
            } else {
                logger.error("es解析实体出错msg:{},e:{}", e.getMessage(), e);
            }
            // Both branches log the same message. The error is then rethrown as a plain Exception
            // that carries the original only as text in its message.
            throw new Exception("es解析实体出错msg:" + e);
        }
        // Size and page are copied back from the condition on every path that does not throw.
        result.setSize(cond.getSize());
        result.setPage(cond.getPage());
        return result;
    }

    /**
     * 根据条件汇总数据条数
     *
     */
    public Long countDataByCond(SearchCondition cond) throws Exception {
        // The same guards as search: a null condition or no term groups gives null rather than a
        // count.
        if (cond == null) {
            return null;
        }
        String index = cond.getIndex();
        List<List<SearchTerm>> orTermsList = cond.getSearchTermList();
        if (null == orTermsList || orTermsList.isEmpty()) {
            return null;
        }

        BoolQueryBuilder queryBuilder = getBoolQueryBuilder(cond);
        if (null == queryBuilder) {
            return null;
        }
        // Count needs only the query, so no timeout, paging, sorting or field list is set.
        SearchSourceBuilder requestBuilder = new SearchSourceBuilder().query(queryBuilder);

        try {
            CountRequest request = new CountRequest(new String[]{index}).source(requestBuilder);
            if (PRIMARY_FIRST == null || PRIMARY_FIRST.equals("1")) {
                request.preference("_primary_first");
            }
            CountResponse countResponse = this.highLevelClient.count(request, COMMON_OPTIONS);
            return countResponse.getCount();
        } catch (Exception e) {
            if ((e instanceof InvocationTargetException) || (e instanceof IllegalAccessException)) {
                logger.error("es根据条件汇总数据条数异常:{},e:{}", e.getMessage(), e);
            } else {
                logger.error("es根据条件汇总数据条数异常:{},e:{}", e.getMessage(), e);
            }
            // The error is logged, then rethrown with the original's text embedded in the message.
            throw new Exception("es根据条件汇总数据条数异常:" + e);
        }
    }

    /**
     * 获取boolQueryBuilder
     *
     */
    private BoolQueryBuilder getBoolQueryBuilder(SearchCondition cond) {
        // Every term of every group is added straight to one bool query. All terms are therefore
        // ANDed, and the grouping into inner lists has no effect here.
        List<List<SearchTerm>> searchList = cond.getSearchTermList();
        if (null == searchList || searchList.isEmpty()) {
            return null;
        }
        BoolQueryBuilder queryBuilder = QueryBuilders.boolQuery();
        String text = cond.getText();
        // Non-empty free text must match as a phrase, with the given slop, against at least one of
        // the five fixed fields.
        if (!StringUtils.isEmpty(text)) {
            queryBuilder.must(QueryBuilders.multiMatchQuery(text, new String[]{"aliasTitle", "title", "goodsId", "id", "goodsSign"})
                    .type(MultiMatchQueryBuilder.Type.PHRASE).slop(80));
        }

        for (List<SearchTerm> andTerms : searchList) {
            for (SearchTerm queryTerm : andTerms) {
                String field = queryTerm.getField();
                String value = queryTerm.getValue();
                SearchTerm.SignEnum condition = queryTerm.getSign();
                if (!StringUtils.isEmpty(field)) {
                    // A dotted field that does not contain "keyword" is treated as nested, and the
                    // part before the first dot becomes the nested path. Example: "skus.price"
                    // gives path "skus", while "title.keyword" stays a plain field.
                    if ((field.indexOf(".") > 0) && (field.indexOf("keyword") == -1)) {
                        String path = field.split("\\.")[0];
                        // eq splits the value on commas into a terms query, so "a,b" matches a
                        // nested object holding either value.
                        if (SearchTerm.SignEnum.eq.equals(condition)) {
                            queryBuilder.must(
                                    QueryBuilders.nestedQuery(path, QueryBuilders.termsQuery(field, value.split(",")), ScoreMode.None));
                        } else if (SearchTerm.SignEnum.lt.equals(condition)) {
                            queryBuilder.must(
                                    QueryBuilders.nestedQuery(path, QueryBuilders.rangeQuery(field).lt(value), ScoreMode.None));
                        } else if (SearchTerm.SignEnum.lte.equals(condition)) {
                            queryBuilder.must(
                                    QueryBuilders.nestedQuery(path, QueryBuilders.rangeQuery(field).lte(value), ScoreMode.None));
                        } else if (SearchTerm.SignEnum.gt.equals(condition)) {
                            queryBuilder.must(
                                    QueryBuilders.nestedQuery(path, QueryBuilders.rangeQuery(field).gt(value), ScoreMode.None));
                        } else if (SearchTerm.SignEnum.gte.equals(condition)) {
                            queryBuilder.must(
                                    QueryBuilders.nestedQuery(path, QueryBuilders.rangeQuery(field).gte(value), ScoreMode.None));
                        } else if (SearchTerm.SignEnum.neq.equals(condition)) {
                            // A mustNot nested clause excludes a parent document when any of its
                            // nested objects matches. One value uses term, and several values use
                            // terms.
                            String[] values = value.split(",");
                            if (1 == values.length) {
                                queryBuilder.mustNot(QueryBuilders.nestedQuery(path, QueryBuilders.termQuery(field, value), ScoreMode.None));
                            } else {
                                queryBuilder.mustNot(QueryBuilders.nestedQuery(path, QueryBuilders.termsQuery(field, values), ScoreMode.None));
                            }
                        }
                    } else if (SearchTerm.SignEnum.eq.equals(condition)) {
                        // Non-nested fields follow the same sign mapping without the nested
                        // wrapper. Values are passed as given, so range bounds are compared by the
                        // field's mapped type.
                        queryBuilder.must(QueryBuilders.termsQuery(field, value.split(",")));
                    } else if (SearchTerm.SignEnum.lt.equals(condition)) {
                        queryBuilder.must(QueryBuilders.rangeQuery(field).lt(value));
                    } else if (SearchTerm.SignEnum.lte.equals(condition)) {
                        queryBuilder.must(QueryBuilders.rangeQuery(field).lte(value));
                    } else if (SearchTerm.SignEnum.gt.equals(condition)) {
                        queryBuilder.must(QueryBuilders.rangeQuery(field).gt(value));
                    } else if (SearchTerm.SignEnum.gte.equals(condition)) {
                        queryBuilder.must(QueryBuilders.rangeQuery(field).gte(value));
                    } else if (SearchTerm.SignEnum.prefix.equals(condition)) {
                        // Prefix and phrase values are lower-cased before querying. The eq, range
                        // and neq values are not.
                        queryBuilder.must(QueryBuilders.prefixQuery(field, value.toLowerCase()));
                    } else if (SearchTerm.SignEnum.phrase.equals(condition)) {
                        queryBuilder.must(QueryBuilders.matchPhraseQuery(field, value.toLowerCase()));
                    } else if (SearchTerm.SignEnum.neq.equals(condition)) {
                        // Signs not handled by either chain add no clause, so such a term has no
                        // effect. Terms with an empty field are skipped as well.
                        String[] values = value.split(",");
                        if (1 == values.length) {
                            queryBuilder.mustNot(QueryBuilders.termQuery(field, value));
                        } else {
                            queryBuilder.mustNot(QueryBuilders.termsQuery(field, values));
                        }
                    }
                }
            }
        }
        return queryBuilder;
    }

    /**
     * 根据queryBuilder查询
     *
     */
    public List<Map> searchByBuilder(String index, Integer page, Integer size, BoolQueryBuilder queryBuilder,
                                     List<SortBuilder> sortBuilderList, String returnFields) {
        // Errors from the search or from parsing are logged, and an empty list is returned, so a
        // failure looks the same as having no hits.
        List<Map> resultList = new ArrayList<>();
        try {
            SearchHits searchHits = searchRetrunHits(index, page, size, queryBuilder, sortBuilderList, returnFields);
            SearchHit[] hits = searchHits.getHits();
            resultList = parseJsonList(hits);
        } catch (Exception e) {
            if ((e instanceof InvocationTargetException) || (e instanceof IllegalAccessException)) {
                logger.error("es解析实体出错_" + resultList + "_" + e.getMessage(), e);
            } else {
                logger.error("es查询出错_" + resultList + "_" + e.getMessage(), e);
            }
        }
        return resultList;
    }

    /**
     * 获取searchHits
     *
     */
    public SearchHits searchRetrunHits(String index, Integer page, Integer size, BoolQueryBuilder queryBuilder,
                                       List<SortBuilder> sortBuilderList, String returnFields) {
        // Builds the same request shape as the other searches: the shared timeout, optional
        // _primary_first, the caller's sorts in order, 1-based paging and an optional include
        // list.
        TimeValue timeValue = TimeValue.timeValueMillis(TIMEOUT_MILLISECOND);
        SearchSourceBuilder requestBuilder = new SearchSourceBuilder().timeout(timeValue).query(queryBuilder);
        SearchRequest request = new SearchRequest(new String[]{index}).source(requestBuilder);
        if (PRIMARY_FIRST == null || PRIMARY_FIRST.equals("1")) {
            request.preference("_primary_first");
        }
        if (null != sortBuilderList) {
            for (SortBuilder sortBuilder : sortBuilderList) {
                requestBuilder.sort(sortBuilder);
            }
        }
        int startIndex = (page.intValue() - 1) * size.intValue();
        requestBuilder.size(size.intValue()).from(startIndex);
        if (!StringUtils.isEmpty(returnFields)) {
            requestBuilder.fetchSource(returnFields.split(","), null);
        }
        try {
            SearchResponse search = this.highLevelClient.search(request, COMMON_OPTIONS);
            return search.getHits();
        } catch (Exception e) {
            logger.error("es查询出错:" + e.getMessage(), e);
            // Any failure is rethrown unchecked, with the original exception as its cause.
            throw new RuntimeException("es查询出错:" + e.getMessage(), e);
        }
    }

    /**
     * 解析searchHits
     *
     */
    public List<Map> parseJsonList(SearchHit[] hits) {
        List<Map> resultList = new ArrayList<>();
        for (SearchHit searchHit : hits) {
            Map<String, Object> sourceMap = searchHit.getSourceAsMap();
            JSONObject object = new JSONObject();
            for (String field : sourceMap.keySet()) {
                object.put(field, sourceMap.get(field));
            }
            // 第三个排序值为geo距离（米）
            // 无geo字段的文档距离为Infinity，不计距离
            if ((searchHit.getSortValues().length == 3) && (null != searchHit.getSortValues()[2])
                    && !"Infinity".equals(searchHit.getSortValues()[2].toString())) {
                // The distance field keeps the raw text of the sort value. The distanceShow field
                // is first rounded to whole meters with HALF_DOWN, so a tie goes down: 1549.5
                // becomes 1549.
                String distanceNum = searchHit.getSortValues()[2].toString();
                object.put("distance", distanceNum);
                BigDecimal oneKmNum = new BigDecimal("1000");
                BigDecimal distance = new BigDecimal(distanceNum).setScale(0, RoundingMode.HALF_DOWN);
                // At 1000 or more, the value is divided by 1000 to one decimal place. Examples:
                // 1549 gives 1.5km, and 999.6, which rounds to 1000, gives 1.0km. Below 1000 it
                // shows whole meters: 850.5 gives 850m.
                if (distance.compareTo(oneKmNum) >= 0) {
                    object.put("distanceShow", distance.divide(oneKmNum, 1, RoundingMode.HALF_DOWN) + "km");
                } else {
                    object.put("distanceShow", distance.setScale(0, RoundingMode.HALF_DOWN) + "m");
                }
            }
            resultList.add(object);
        }
        return resultList;
    }

    /**
     * 构建查询条件
     *
     */
    private void buildQueryBuilder(BoolQueryBuilder queryBuilder, String field, String value, String sign, boolean isShould) {
        // An empty sign drops the term. The sign is lower-cased so that upper-case enum names
        // still match the string cases here and in convertQueryBuilder.
        if (StringUtils.isEmpty(sign)) {
            return;
        }
        sign = sign.toLowerCase();
        // neq, nex and nem always become mustNot clauses, whatever isShould says. nex excludes
        // documents that have the field, and nem excludes documents whose field equals the empty
        // string.
        if (sign.equals("neq")) {
            String[] values = value.split(",");
            if (1 == values.length) {
                queryBuilder.mustNot(QueryBuilders.termQuery(field, value));
            } else {
                queryBuilder.mustNot(QueryBuilders.termsQuery(field, values));
            }
        } else if (sign.equals("nex")) {
            queryBuilder.mustNot(QueryBuilders.existsQuery(field));
        } else if (sign.equals("nem")) {
            queryBuilder.mustNot(QueryBuilders.termQuery(field, ""));
        } else {
            // Every other sign is built with isSort false, so nested signs come back wrapped in a
            // nested query. A null result adds nothing.
            QueryBuilder termsQueryBuilder = convertQueryBuilder(field, value, sign, false);
            if (null != termsQueryBuilder) {
                if (isShould) {
                    queryBuilder.should(termsQueryBuilder);
                } else {
                    queryBuilder.must(termsQueryBuilder);
                }
            }
        }
    }

    /**
     * Maps one field, value and sign to a single query. A "nested:" prefix wraps the query in a
     * nested query, for example "nested:eq" on "skus.color" gives a term query on skus.color
     * inside path "skus". With isSort true the wrapper is left off, so the bare query can serve as
     * a nested sort filter.
     */
    private QueryBuilder convertQueryBuilder(String field, String value, String sign, boolean isSort) {
        // Returns null when the field or sign is empty. It also returns null when the value is
        // empty, except for ex, em, nested:ex and nested:em, which need no value. These sign
        // comparisons happen before lower-casing.
        if ((StringUtils.isEmpty(field)) || !(("nested:ex".equals(sign)) || ("nested:em".equals(sign)) || ("ex".equals(sign)) || ("em".equals(sign)) || !StringUtils.isEmpty(value)) || (StringUtils.isEmpty(sign))) {
            return null;
        }
        sign = sign.toLowerCase();
        String[] signArr = sign.split(":");
        String[] fieldArr = field.split("\\.");
        StringBuilder path = new StringBuilder();
        boolean isNested = (signArr.length == 2) && ("nested".equals(signArr[0]));
        if (isNested) {
            // The path is every dotted segment except the last. Example: "a.b.c" gives "a.b".
            for (int i = 0; i < fieldArr.length - 1; i++) {
                path.append(fieldArr[i]).append(".");
            }
            path = new StringBuilder(path.substring(0, path.length() - 1));
            sign = signArr[1];
        }
        QueryBuilder termsQueryBuilder = null;
        if ("text".equals(sign)) {
            // text, prefix and phrase lower-case the value. eq and the range signs use it as
            // given.
            termsQueryBuilder = QueryBuilders.matchQuery(field, value.toLowerCase());
        } else if ("eq".equals(sign)) {
            // eq with one value uses term. A comma list such as "1,2" uses terms, so any listed
            // value matches.
            String[] values = value.split(",");
            if (1 == values.length) {
                termsQueryBuilder = QueryBuilders.termQuery(field, value);
            } else {
                termsQueryBuilder = QueryBuilders.termsQuery(field, values);
            }
        } else if ("lt".equals(sign)) {
            termsQueryBuilder = QueryBuilders.rangeQuery(field).lt(value);
        } else if ("lte".equals(sign)) {
            termsQueryBuilder = QueryBuilders.rangeQuery(field).lte(value);
        } else if ("gt".equals(sign)) {
            termsQueryBuilder = QueryBuilders.rangeQuery(field).gt(value);
        } else if ("gte".equals(sign)) {
            termsQueryBuilder = QueryBuilders.rangeQuery(field).gte(value);
        } else if ("prefix".equals(sign)) {
            termsQueryBuilder = QueryBuilders.prefixQuery(field, value.toLowerCase());
        } else if ("ex".equals(sign)) {
            termsQueryBuilder = QueryBuilders.existsQuery(field);
        } else if ("phrase".equals(sign)) {
            termsQueryBuilder = QueryBuilders.matchPhraseQuery(field, value.toLowerCase());
        } else if ("em".equals(sign)) {
            // em matches documents whose field equals the empty string.
            termsQueryBuilder = QueryBuilders.termQuery(field, "");
        } else if ("geo".equals(sign)) {
            // "lat,lon:distance&unit" keeps the documents within the distance of the point.
            GeoDistanceQueryBuilder distanceQueryBuilder = new GeoDistanceQueryBuilder(field);
            // getDistanceUnit sets the point and distance on the builder. On malformed input it
            // only logs, leaving them unset.
            getDistanceUnit(value, distanceQueryBuilder);
            termsQueryBuilder = distanceQueryBuilder;
        }
        // The nested wrapper is skipped when the query is built as a sort filter.
        if ((isNested) && (!isSort)) {
            termsQueryBuilder = QueryBuilders.nestedQuery(path.toString(), termsQueryBuilder, ScoreMode.None);
        }
        return termsQueryBuilder;
    }


    /**
     * Wraps a single term in a new list, ready to serve as one group in a search term list.
     */
    public List<SearchTerm> generateSearchTermList(String field, String value, SearchTerm.SignEnum sign, SearchTerm.BoolEnum boolType) {
        List<SearchTerm> searchTerms = Lists.newArrayList();
        searchTerms.add(generateSearchTerm(field, value, sign, boolType));
        return searchTerms;
    }

    /**
     * Builds one term per field, all sharing the same value, sign and bool type. For example, this
     * lets one value be matched across several fields.
     */
    public List<SearchTerm> generateSearchTermList(String value, SearchTerm.SignEnum sign, SearchTerm.BoolEnum boolType, String... fields) {
        List<SearchTerm> searchTerms = Lists.newArrayList();
        for (String field : fields) {
            searchTerms.add(generateSearchTerm(field, value, sign, boolType));
        }
        return searchTerms;
    }


    /**
     * Builds one term per value on the same field, with a shared sign and bool type.
     */
    public List<SearchTerm> generateOrvValuesSearchTermList(String field, SearchTerm.SignEnum sign, SearchTerm.BoolEnum boolType, String... values) {
        List<SearchTerm> searchTerms = Lists.newArrayList();
        for (String value : values) {
            searchTerms.add(generateSearchTerm(field, value, sign, boolType));
        }
        return searchTerms;
    }

    /**
     * An empty field or value, or a null sign or bool type, leaves the matching SearchTerm
     * property unset.
     */
    public SearchTerm generateSearchTerm(String field, String value, SearchTerm.SignEnum sign, SearchTerm.BoolEnum boolType) {
        SearchTerm searchTerm = new SearchTerm();
        if (!StringUtils.isEmpty(field)) {
            searchTerm.setField(field);
        }
        if (!StringUtils.isEmpty(value)) {
            searchTerm.setValue(value);
        }
        if (!StringUtils.isEmpty(sign)) {
            searchTerm.setSign(sign);
        }
        if (!StringUtils.isEmpty(boolType)) {
            searchTerm.setBoolType(boolType);
        }
        return searchTerm;
    }

    /**
     * 构建sort
     */
    private void buildSortBuilderList(List<SortBuilder> sortBuilderList, SortModel sort) {
        // Models missing a field or direction are skipped. The direction is upper-cased for
        // SortOrder, so "asc" and "desc" work in any case, and any other text throws
        // IllegalArgumentException.
        String sortField = sort.getSortField();
        String sortBy = sort.getSortBy();
        if ((StringUtils.isEmpty(sortField)) || (StringUtils.isEmpty(sortBy))) {
            return;
        }

        FieldSortBuilder fieldSortBuilder = SortBuilders.fieldSort(sortField).order(SortOrder.valueOf(sortBy.toUpperCase()));
        // A NestedSortBuilder supplied on the model is attached as it is.
        if (null != sort.getNestedSort()) {
            fieldSortBuilder.setNestedSort(sort.getNestedSort());
        }
        sortBuilderList.add(fieldSortBuilder);
    }

    /**
     * 构建sort
     *
     */
    private void buildSortBuilderList(List<SortBuilder> sortBuilderList, SortModel sort, List<SearchTerm> terms) {
        // sortField may carry a prefix, as in "geo:location" or "nested:skus.price". Any other
        // text, including text with more than one colon, sorts on the whole string as a plain
        // field.
        String sortField = sort.getSortField();
        String sortBy = sort.getSortBy();
        String sign = "";
        if ((StringUtils.isEmpty(sortField)) || (StringUtils.isEmpty(sortBy))) {
            return;
        }
        String[] sortArray = sortField.split(":");
        if (2 == sortArray.length) {
            sign = sortArray[0];
            sortField = sortArray[1];
        }

        SortBuilder sortBuilder = null;
        if ((2 == sortArray.length) && ("geo".equals(sign))) {
            String field = sortArray[1];
            // A geo sort takes its origin from the first search term on the same field, whose
            // value has the form "lat,lon:distance&unit". Example: "10.5,20.25:5&km" sorts by
            // distance from (10.5, 20.25) in kilometers.
            SearchTerm term = terms.stream().filter(x -> x.getField().equals(field)).findFirst().get();
            GeoDistanceQueryBuilder distanceQueryBuilder = new GeoDistanceQueryBuilder(field);
            DistanceUnit distanceUnit = getDistanceUnit(term.getValue().toLowerCase(), distanceQueryBuilder);
            if (null == distanceQueryBuilder.point()) {
                return;
            }
            double lat = distanceQueryBuilder.point().getLat();
            double lon = distanceQueryBuilder.point().getLon();
            GeoDistanceSortBuilder distanceSortBuilder = new GeoDistanceSortBuilder(field, lat, lon);
            distanceSortBuilder.unit(distanceUnit);
            // The direction follows the same upper-casing rule as the plain field sort below.
            distanceSortBuilder.order(SortOrder.valueOf(sortBy.toUpperCase()));
            sortBuilder = distanceSortBuilder;
        } else {
            FieldSortBuilder fieldSortBuilder = SortBuilders.fieldSort(sortField).order(SortOrder.valueOf(sortBy.toUpperCase()));
            // For a "nested:" sort, each dotted query term whose field starts with the first
            // segment becomes the nested sort's filter, so the sort value comes only from nested
            // objects that match the query. When several terms qualify, the last non-null one
            // wins.
            if ((2 == sortArray.length) && ("nested".equals(sign)) && (null != terms) && (!terms.isEmpty())) {
                String[] fieldArr = sortField.split("\\.");
                // A nested sort field that is not exactly two segments, such as "a" or "a.b.c",
                // drops the sort entirely.
                if (2 != fieldArr.length) {
                    return;
                }
                String fieldPrefix = fieldArr[0];
                for (SearchTerm term : terms) {
                    String field = term.getField();
                    if ((field.indexOf(".") > 0) && (field.startsWith(fieldPrefix))) {
                        NestedSortBuilder nestedSort = new NestedSortBuilder(fieldPrefix);
                        // isSort true returns the bare query without a nested wrapper, which is
                        // the form a NestedSortBuilder filter takes.
                        QueryBuilder queryBuilder = convertQueryBuilder(field, term.getValue(), term.getSign().name(), true);
                        if (null != queryBuilder) {
                            nestedSort.setFilter(queryBuilder);
                            fieldSortBuilder.setNestedSort(nestedSort);
                        }
                    }
                }
            }
            sortBuilder = fieldSortBuilder;
        }
        sortBuilderList.add(sortBuilder);
    }

    /**
     * 获取距离单位
     *
     */
    private DistanceUnit getDistanceUnit(String value, GeoDistanceQueryBuilder distanceQueryBuilder) {
        // Parses "lat,lon:distance&unit", sets the point on the builder, then sets the distance in
        // the named unit. Example: "10.5,20.25:3&km" sets point (10.5, 20.25) and distance 3 km,
        // and returns KILOMETERS.
        DistanceUnit distanceUnit = null;
        String[] geoArr = value.split(":");
        // Wrong counts of ':', ',' or '&' parts are logged and return null without touching the
        // builder.
        if (2 != geoArr.length) {
            logger.error("geo搜索参数有误, value=" + value);
            return null;
        }
        String[] pointArr = geoArr[0].split(",");
        String[] unitArr = geoArr[1].split("&");
        if ((2 != pointArr.length) || (2 != unitArr.length)) {
            logger.error("geo搜索参数有误, value=" + value);
            return null;
        }
        // Non-numeric coordinates make parseDouble throw NumberFormatException, which propagates
        // to the caller.
        double lat = Double.parseDouble(pointArr[0]);
        double lon = Double.parseDouble(pointArr[1]);
        distanceQueryBuilder.point(lat, lon);
        String unit = unitArr[1].toLowerCase();
        // Only "km" and "m" are recognized. Any other unit text leaves distanceUnit null when it
        // is passed to distance.
        if ("km".equals(unit)) {
            distanceUnit = DistanceUnit.KILOMETERS;
        } else if ("m".equals(unit)) {
            distanceUnit = DistanceUnit.METERS;
        }
        distanceQueryBuilder.distance(unitArr[0], distanceUnit);
        return distanceUnit;
    }

    /**
     * 删除索引
     *
     */
    public boolean dropIndex(String index) {
        logger.info("dropIndex; index=" + index);

        // Deletes the whole index, not documents. An IOException is logged and reported as false,
        // the same as an unacknowledged delete.
        DeleteIndexRequest request = new DeleteIndexRequest(index);
        AcknowledgedResponse deleteResponse = null;
        try {
            deleteResponse = highLevelClient.indices().delete(request, COMMON_OPTIONS);
        } catch (IOException e) {
            logger.error("EsHighLevelService.dropIndex error:", e);
        }
        if (deleteResponse == null) {
            return false;
        }
        return deleteResponse.isAcknowledged();
    }


    /**
     * 按相关度与自定义sortScore加权排序
     *
     */
    public List<Map> searchSortCust(String index, Integer page, Integer size, BoolQueryBuilder queryBuilder,
                                    List<SortBuilder> sortBuilderList, String returnFields, BigDecimal sortScoreRate) {

        // defaultRate = 1 - sortScoreRate, so the two weights sum to 1. Example: a rate of 0.3
        // weights relevance by 0.7 and sortScore by 0.3. A null rate gives weights 1 and 0.
        BigDecimal defaultRate = sortScoreRate != null ? BigDecimal.ONE.subtract(sortScoreRate) : BigDecimal.ONE;
        //根据_score和自定义sortScore排序:_score*defaultRate + sortScore*sortScoreRate
        String scoreScript = " return _score*" + defaultRate + "+doc['sortScore'].value*" + (sortScoreRate != null ? sortScoreRate : BigDecimal.ZERO) + ";";
        // The script function sits behind a match_all filter, so it is evaluated for every
        // document the wrapped query matches, reading that document's sortScore doc value.
        FunctionScoreQueryBuilder.FilterFunctionBuilder[] filterFunctionBuilders = {
                new FunctionScoreQueryBuilder.FilterFunctionBuilder(QueryBuilders.matchAllQuery(), ScoreFunctionBuilders.scriptFunction(new Script(scoreScript)))};
        SearchSourceBuilder searchSourceBuilder = new SearchSourceBuilder();
        FunctionScoreQueryBuilder functionScoreQueryBuilder = QueryBuilders.functionScoreQuery(
                queryBuilder, filterFunctionBuilders);
        // Hits are ordered by the function score first. The caller's sorts only order hits whose
        // scores are equal.
        searchSourceBuilder.query(functionScoreQueryBuilder)
                .sort("_score", SortOrder.DESC);
        if (null != sortBuilderList) {
            for (SortBuilder sortBuilder : sortBuilderList) {
                searchSourceBuilder.sort(sortBuilder);
            }
        }
        // Same 1-based paging as the other searches. This request sets no timeout and no
        // preference.
        int startIndex = (page.intValue() - 1) * size.intValue();
        searchSourceBuilder.size(size.intValue()).from(startIndex);
        if (!StringUtils.isEmpty(returnFields)) {
            searchSourceBuilder.fetchSource(returnFields.split(","), null);
        }

        SearchRequest searchRequest = new SearchRequest(new String[]{index});
        searchRequest.source(searchSourceBuilder);
        List<Map> resultList = new ArrayList<>();
        try {
            SearchResponse search = this.highLevelClient.search(searchRequest, COMMON_OPTIONS);
            SearchHits searchHits = search.getHits();
            SearchHit[] hits = searchHits.getHits();
            resultList = parseJsonList(hits);
        } catch (IOException e) {
            e.printStackTrace();
        }
        return resultList;
    }


    /**
     * 全部更新
     *
     */
    public boolean updateDoc2(String index, String id, LifeSubsidyActivityEsDTO dto) throws IOException {
        int failed = 0;
        // The whole DTO is serialized and sent as a partial doc without an upsert. fastjson's
        // default settings omit null fields, so stored fields whose DTO value is null keep their
        // current values.
        UpdateRequest updateRequest = new UpdateRequest(index, index, id);
        String json = JSON.toJSONString(dto);
        System.out.println(json);
        updateRequest.doc(json, XContentType.JSON);
        UpdateResponse updateResponse = highLevelClient.update(updateRequest, RequestOptions.DEFAULT);
        return (updateResponse.getResult() == DocWriteResponse.Result.UPDATED) || 0 == failed;
    }


    /**
     * 部分更新
     *
     */
    public boolean updateDocByOne(String index, String id, String updateParam) {
        // A painless script sets the remark property inside busssineData on the stored source. The
        // value is passed as a script parameter instead of being spliced into the script text.
        UpdateRequest updateRequest = new UpdateRequest(index, index, id);

        Map<String, Object> params = new HashMap<>();
        params.put("remark", updateParam);

        // 创建脚本
        Script script = new Script(Script.DEFAULT_SCRIPT_TYPE, "painless", "ctx._source.busssineData.remark = params.remark", params);

        // 设置脚本到更新请求
        updateRequest.script(script);

        try {
            // CREATED, UPDATED and NOOP are treated as success. An IOException is logged and gives
            // false.
            UpdateResponse response = highLevelClient.update(updateRequest, RequestOptions.DEFAULT);
            if (response.getResult() == DocWriteResponse.Result.CREATED) {
                return true;
            } else if (response.getResult() == DocWriteResponse.Result.UPDATED) {
                return true;
            } else if (response.getResult() == DocWriteResponse.Result.NOOP) {
                return true;
            }
        } catch (IOException e) {
            logger.error("EsHighLevelService.updateDocByOne error:", e);
        }
        return false;

    }
}
